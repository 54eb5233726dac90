/*
 * Holds a STREAM frame's stream id, FIN flag, offset, length and data in final fields; the data
 * array is stored as given. Equality and hashing cover every field, including the data content.
 * compareTo orders by offset, then by length, so frames with the same offset and length compare as
 * 0 even when their stream id or data differ, which equals would not accept.
 */
package quic.connection;

import base.AbstractFrame;

import java.util.Arrays;

/**
 * STREAM Frame {
 * Type (i) = 0x08..0x0f,
 * Stream ID (i),
 * [Offset (i)],
 * [Length (i)],
 * Stream Data (..),
 * }
 */
public final class StreamFrame extends AbstractFrame implements FrameParser, Comparable {

    public final int streamId;

    public final boolean fin;

    public final long offset;

    public final int length;

    public final byte[] data;

    public StreamFrame(int streamId, boolean fin, long offset, int length, byte[] data) {
        this.streamId = streamId;
        this.fin = fin;
        this.offset = offset;
        this.length = length;
        this.data = data;
    }

    private Object[] components() {
        return new Object[]{streamId, fin, offset, length, data};
    }

    @Override
    public final FrameType decoder() {
        return FrameType.StreamFrame;
    }

    @Override
    public final int compareTo(final Object o) {
        final StreamFrame frame = (StreamFrame) o;
        // Example: offsets 10 and 10 with lengths 5 and 8 give a negative result. With offsets 0
        // and 10, the offset decides regardless of length.
        if (offset == frame.offset) {
            return Long.compare(length, frame.length);
        }
        return Long.compare(offset, frame.offset);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || StreamFrame.class != o.getClass()) {
            return false;
        }

        final StreamFrame that =
                (StreamFrame) o;
        return streamId == that.streamId && fin == that.fin && offset == that.offset && length == that.length && Arrays.equals(
                data,
                that.data);
    }

    @Override
    public final int hashCode() {
        // deepHashCode hashes the data array by content, matching the Arrays.equals comparison in
        // equals.
        final int result = Arrays.deepHashCode(components()) * 31;
        return StreamFrame.class.hashCode() + result;
    }

    @Override
    public final String toString() {
        final Object[] values = components();
        // One label for each components() entry, in the same order.
        final String[] names = "e;f;g;h;i".length() == 0 ? new String[0] : "e;f;g;h;i".split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(StreamFrame.class, builder, "[");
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
