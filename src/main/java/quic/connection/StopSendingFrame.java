/*
 * Immutable stop-sending frame holding a stream id and an error code, reporting
 * FrameType.StopSendingFrame and basing equality, hashing and text on both fields in that order.
 */
package quic.connection;

import base.AbstractFrame;
import java.util.Arrays;

public final class StopSendingFrame extends AbstractFrame implements FrameParser
{
    public final int streamId;
    public final long errorCode;

    public StopSendingFrame(int i, long j)
    {
        this.streamId = i;
        this.errorCode = j;
    }

    private Object[] values()
    {
        // Boxes the id as Integer and the code as Long, so equal frames compare equal element by
        // element.
        return new Object[]{this.streamId, this.errorCode};
    }

    @Override
    public final FrameType decoder()
    {
        return FrameType.StopSendingFrame;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj != null && StopSendingFrame.class == obj.getClass())
        {
            return Arrays.equals(values(), ((StopSendingFrame) obj).values());
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        // For stream 4 and code 7, Arrays.hashCode gives 31 × 35 + 7 = 1092, which is multiplied
        // by 31 and added to the class hash.
        return StopSendingFrame.class.hashCode() + (Arrays.hashCode(values()) * 31);
    }

    @Override
    public final String toString()
    {
        Object[] objArr = values();
        // Labels e and f match the two values, so that frame prints as e=4, f=7].
        String[] splitData = "e;f".length() == 0 ? new String[0] : "e;f".split(";");
        StringBuilder strBuilder = new StringBuilder();
        androidx.activity.h_2.t(StopSendingFrame.class, strBuilder, "[");
        for (int label = 0; label < splitData.length; label++)
        {
            strBuilder.append(splitData[label]);
            strBuilder.append("=");
            strBuilder.append(objArr[label]);
            if (label != splitData.length - 1)
            {
                strBuilder.append(", ");
            }
        }
        return strBuilder.append("]").toString();
    }
}
