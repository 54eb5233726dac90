/*
 * Immutable value for a reset-stream frame that carries a stream id, an error code and a final
 * size. components() packs these into one array that equals, hashCode and toString all read, so
 * the three methods always agree on which fields count.
 */
package quic.connection;

import base.AbstractFrame;

import java.util.Arrays;

public final class ResetStreamFrame extends AbstractFrame implements FrameParser {
    public final int streamId;
    public final long errorCode;
    public final long finalSize;

    public ResetStreamFrame(int streamId, long errorCode, long finalSize) {
        this.streamId = streamId;
        this.errorCode = errorCode;
        this.finalSize = finalSize;
    }

    private Object[] components() {
        return new Object[]{streamId, errorCode, finalSize};
    }

    @Override
    public final FrameType decoder() {
        return FrameType.ResetStreamFrame;
    }

    @Override
    public final boolean equals(Object o) {
        boolean equal = false;
        if (o != null) {
            Class c = o.getClass();
            if (ResetStreamFrame.class == c) {
                // Requires an exact class match, then compares the boxed fields pairwise in order.
                equal = Arrays.equals(components(), ((ResetStreamFrame) o).components());
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // Class hash plus 31 times the component hash, so equal frames always hash alike.
        int i = Arrays.hashCode(components()) * 31;
        return ResetStreamFrame.class.hashCode() + i;
    }

    @Override
    public final String toString() {
        Object[] values = components();
        int length = "e;f;g".length();
        int i = 0;
        String[] names;
        if (length == 0) {
            names = new String[0];
        } else {
            // The three labels pair by position with the three components. Stream 4, error 0 and
            // final size 100 give text ending in [e=4, f=0, g=100].
            names = "e;f;g".split(";");
        }
        Class<ResetStreamFrame> type = ResetStreamFrame.class;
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
