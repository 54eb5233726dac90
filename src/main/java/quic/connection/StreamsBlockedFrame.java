/*
 * Carries a STREAMS_BLOCKED frame's direction flag and stream limit. Equality and hashing compare
 * the type, the flag and the limit together through components(), and decoder returns the type
 * fixed at construction.
 */
package quic.connection;

import base.AbstractFrame;

import java.util.Arrays;

/**
 * STREAMS_BLOCKED frame: reports that a stream limit has been reached.
 */
public final class StreamsBlockedFrame extends AbstractFrame implements FrameParser {

    public final FrameType type;

    // Stream Type Flag
    public final boolean bidirectional;

    /**
     * An int count; the direction is kept separately in bidirectional.
     */
    public final int streamLimit;

    public StreamsBlockedFrame(boolean bidirectional, int streamLimit) {
        this.type = FrameType.StreamsBlockedFrame;
        this.bidirectional = bidirectional;
        this.streamLimit = streamLimit;
    }

    private Object[] components() {
        return new Object[]{type, bidirectional, streamLimit};
    }

    @Override
    public final FrameType decoder() {
        return type;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o != null && StreamsBlockedFrame.class == o.getClass()) {
            // Arrays.equals compares the boxed components with equals, so two frames with the same
            // flag and limit are equal.
            return Arrays.equals(components(), ((StreamsBlockedFrame) o).components());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        final int result = Arrays.hashCode(components()) * 31;
        return StreamsBlockedFrame.class.hashCode() + result;
    }

    @Override
    public final String toString() {
        final Object[] values = components();
        // Three labels, one per component in components() order.
        final String[] names = "e;f;g".length() == 0 ? new String[0] : "e;f;g".split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(StreamsBlockedFrame.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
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
