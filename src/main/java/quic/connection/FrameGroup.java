package quic.connection;

import base.AbstractFrame;
import java.util.Arrays;

/**
 * Value type for one parsed datagram: its header, parsed frames, total length and optional error.
 * Equality and hash cover all four fields.
 */
public final class FrameGroup extends AbstractFrame implements FrameGroupInfo {

    /**
     * Corresponding header.
     */
    public final PacketHeader header;

    /**
     * The frames.
     */
    public final FrameParser[] frames;

    /**
     * The total length.
     */
    public final long length;

    /**
     * The contained error (if any).
     */
    public final PacketKeys errorCode;

    /**
     * Create a parsed frame group.
     *
     * @param header    a parsed header
     * @param length    the total datagram length
     * @param errorCode any contained error code
     * @param frames    the parsed frames
     */
    public FrameGroup(PacketHeader header, FrameParser[] frames, long length, PacketKeys errorCode) {
        this.header = header;
        this.frames = frames;
        this.length = length;
        this.errorCode = errorCode;
    }

    /**
     * The order here drives equals, hashCode and toString. toString pairs it by index with the
     * name list, so both lists must change together.
     */
    @SuppressWarnings("PMD")
    private Object[] fieldValues() {
        return new Object[]{
                header,
                frames,
                length,
                errorCode
        };
    }

    @Override
    public PacketKeys getError() {
        return errorCode;
    }

    @Override
    public boolean hasError() {
        // A null errorCode is the only marker for "no error".
        return this.errorCode != null;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public FrameParser[] getFrames() {
        return frames;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || FrameGroup.class != o.getClass()) {
            return false;
        }
        // Arrays.equals calls equals on each element, and arrays do not override it. So frames is
        // compared by reference, and groups with equal but separate frame arrays are unequal.
        return Arrays.equals(fieldValues(), ((FrameGroup) o).fieldValues());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fieldValues()) * 31 + FrameGroup.class.hashCode();
    }

    @Override
    public String toString() {
        Object[] fieldValues = fieldValues();
        // Names are split on ';' and matched by index to fieldValues(). A new field needs a name
        // here or it is left out of the output.
        String[] fieldNames = "e;f;g;h".length() == 0 ? new String[]{} : "e;f;g;h".split(";");
        StringBuilder s = new StringBuilder();
        androidx.activity.h_2.t(FrameGroup.class, s, "[");
        for (int i = 0; i < fieldNames.length; i++) {
            s.append(fieldNames[i]).append("=").append(fieldValues[i]);
            if (i != fieldNames.length - 1) {
                s.append(", ");
            }
        }
        return s.append("]").toString();
    }

    @Override
    public PacketHeader getHeader() {
        return this.header;
    }
}
