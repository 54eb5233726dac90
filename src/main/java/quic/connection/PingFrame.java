/*
 * Represents a frame with no fields that reports FrameType.PingFrame. Its equals, hashCode and
 * toString follow the same component-array pattern as ResetStreamFrame, here with an empty array.
 */
package quic.connection;

import base.AbstractFrame;

import java.util.Arrays;

public final class PingFrame extends AbstractFrame implements FrameParser {
    @Override
    public final FrameType decoder() {
        return FrameType.PingFrame;
    }

    @Override
    public final boolean equals(Object o) {
        // With no components, any two PingFrame instances are equal, and hashCode gives the same
        // value for all of them.
        boolean equal = false;
        if (o != null) {
            Class c = o.getClass();
            if (PingFrame.class == c) {
                Object[] values = new Object[0];
                PingFrame other = (PingFrame) o;
                equal = Arrays.equals(values, new Object[0]);
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        int i = Arrays.hashCode(new Object[0]) * 31;
        return PingFrame.class.hashCode() + i;
    }

    @Override
    public final String toString() {
        Object[] values = new Object[0];
        int length = "".length();
        int i = 0;
        String[] names;
        // The name list is empty, so the loop never runs and the text is the helper's class prefix
        // followed by "[]".
        if (length == 0) {
            names = new String[0];
        } else {
            names = "".split(";");
        }
        Class<PingFrame> type = PingFrame.class;
        StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(type, builder, "[");
        for (; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
