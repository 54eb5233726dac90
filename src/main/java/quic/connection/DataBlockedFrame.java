/*
 * Holds the limit carried by a data-blocked frame and reports FrameType.DataBlockedFrame as its
 * decoder. Equality and hash depend on the limit alone.
 */
package quic.connection;

import java.util.Arrays;

import base.AbstractFrame;

public final class DataBlockedFrame extends AbstractFrame implements FrameParser {
    public final long limit;
    
    public DataBlockedFrame(long limit) {
        this.limit = limit;
    }
    
    @Override
    public FrameType decoder() {
        return FrameType.DataBlockedFrame;
    }

    @Override
    public boolean equals(Object o) {
        // Boxing both limits into one-element arrays amounts to comparing the long values. The
        // class must match exactly.
        if (o != null && DataBlockedFrame.class == o.getClass())
            return Arrays.equals(new Object[]{Long.valueOf(limit)},
                    new Object[]{Long.valueOf(((DataBlockedFrame) o).limit)});
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same one-element array as equals, times 31, plus the class hash, so equal
        // limits give equal hashes.
        return Arrays.hashCode(new Object[]{Long.valueOf(limit)}) * 31 + DataBlockedFrame.class.hashCode();
    }

    @Override
    public String toString() {
        // Printed as the single label e followed by the limit.
        final Object values[] = {limit};
        final String names[] = "e".length() == 0 ? new String[0] : "e".split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(DataBlockedFrame.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1)
                builder.append(", ");
        }
        return builder.append("]").toString();
    }
}
