/*
 * Immutable stream-data-blocked frame pairing a stream id with a maximum stream data value,
 * reporting FrameType.StreamDataBlockedFrame and using both fields for equality, hashing and text.
 */
package quic.connection;

import base.AbstractFrame;
import java.util.Arrays;

public final class StreamDataBlockedFrame extends AbstractFrame implements FrameParser
{
    public final int streamId;
    /**
     * Kept as a long as given, with no range check.
     */
    public final long maximumStreamData;

    public StreamDataBlockedFrame(int i, long j)
    {
        this.streamId = i;
        this.maximumStreamData = j;
    }

    private Object[] values()
    {
        return new Object[]{this.streamId, this.maximumStreamData};
    }

    @Override
    public final FrameType decoder()
    {
        return FrameType.StreamDataBlockedFrame;
    }

    @Override
    public final boolean equals(Object object)
    {
        if (object != null && StreamDataBlockedFrame.class == object.getClass())
        {
            // An exact class match is required, and both fields must be equal for a true result.
            return Arrays.equals(values(), ((StreamDataBlockedFrame) object).values());
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        // For stream 8 and limit 100, Arrays.hashCode gives 31 × 39 + 100 = 1309, times 31 is
        // 40579, plus the class hash.
        return StreamDataBlockedFrame.class.hashCode() + (Arrays.hashCode(values()) * 31);
    }

    @Override
    public final String toString()
    {
        Object[] values = values();
        String[] split;
        // Two labels, one per value; stream 8 with limit 100 prints as e=8, f=100].
        String s = "e;f";
        if (s.length() == 0) {
            split = new String[0];
        } else {
            final String regex = ";";
            split = s.split(regex);
        }
        StringBuilder sb = new StringBuilder();
        androidx.activity.h_2.t(StreamDataBlockedFrame.class, sb, "[");
        for (int i = 0; i < split.length; ++i)
        {
            sb.append(split[i]);
            sb.append("=");
            sb.append(values[i]);
            if (i != split.length - 1)
            {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
