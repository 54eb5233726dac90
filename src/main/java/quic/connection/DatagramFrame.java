/*
 * Holds a datagram frame's payload and a flag for whether it carries a length, and reports
 * FrameType.DatagramFrame as its decoder. equals, hashCode and toString all work over the pair
 * (hasLength, data) in that order.
 */
package quic.connection;

import java.util.Arrays;

import base.AbstractFrame;

public final class DatagramFrame extends AbstractFrame implements FrameParser {
    public final boolean hasLength;
    public final byte data[];

    public DatagramFrame(boolean hasLength, byte data[]) {
        this.hasLength = hasLength;
        this.data = data;
    }
    
    @Override
    public FrameType decoder() {
        return FrameType.DatagramFrame;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && DatagramFrame.class == o.getClass()) {
            final DatagramFrame other = (DatagramFrame) o;
            // Autoboxing turns hasLength into a Boolean that matches the explicit valueOf on the
            // other side. data is compared by array identity, not by contents.
            return Arrays.equals(new Object[]{hasLength, data},
                    new Object[]{Boolean.valueOf(other.hasLength), other.data});
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the identity hash of data, consistent with equals.
        return Arrays.hashCode(new Object[]{Boolean.valueOf(hasLength), data}) * 31 + DatagramFrame.class.hashCode();
    }

    @Override
    public String toString() {
        final Object values[] = {hasLength, data};
        // e labels hasLength and f labels data, which prints in its default array form.
        final String names[] = "e;f".length() == 0 ? new String[0] : "e;f".split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(DatagramFrame.class, builder, "[");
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
