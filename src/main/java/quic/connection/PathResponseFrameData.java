/*
 * Holds the payload of a path response frame and reports that frame type through decoder().
 * Equality, hashing and toString follow the same field-array pattern as the stream listeners.
 */
package quic.connection;

import base.AbstractFrame;
import java.util.Arrays;

/**
 * additional frame data for {@link FrameType#PathResponseFrame}.
 */
public final class PathResponseFrameData extends AbstractFrame implements FrameParser {

    /**
     * Held by reference. It is not copied here, so a caller changing the array changes this frame.
     */
    public final byte[] data;

    public PathResponseFrameData(byte[] data) {
        this.data = data;
    }

    @Override
    public FrameType decoder() {
        return FrameType.PathResponseFrame;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || PathResponseFrameData.class != o.getClass()) {
            return false;
        }
        // Arrays.equals over an Object[] calls equals on the byte array itself, which is identity.
        // Two frames with equal but distinct payload arrays are therefore not equal, and hashCode
        // follows the same identity rule.
        return Arrays.equals(new Object[]{this.data}, new Object[]{((PathResponseFrameData) o).data});
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.data}) * 31 + PathResponseFrameData.class.hashCode();
    }

    @Override
    public String toString() {
        Object[] fieldValues = {data};
        String[] fieldNames = "e".length() == 0 ? new String[]{} : "e".split(";");
        StringBuilder s = new StringBuilder();
        androidx.activity.h_2.t(PathResponseFrameData.class, s, "[");
        for (int i = 0; i < fieldNames.length; i++) {
            s.append(fieldNames[i]).append("=").append(fieldValues[i]);
            if (i != fieldNames.length - 1) {
                s.append(", ");
            }
        }
        return s.append("]").toString();
    }
}
