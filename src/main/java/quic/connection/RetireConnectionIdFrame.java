/*
 * Immutable frame carrying one sequence number, identifying itself as
 * FrameType.RetireConnectionIdFrame, with equality, hashing and printing all based on that number.
 */
package quic.connection;

import base.AbstractFrame;
import java.util.Arrays;

public final class RetireConnectionIdFrame extends AbstractFrame implements FrameParser
{
    /**
     * Stored as an int as given; no range check is made.
     */
    public final int sequenceNumber;

    public RetireConnectionIdFrame(int i)
    {
        this.sequenceNumber = i;
    }

    @Override
    public final FrameType decoder()
    {
        return FrameType.RetireConnectionIdFrame;
    }

    @Override
    public final boolean equals(Object object)
    {
        if (object != null && RetireConnectionIdFrame.class == object.getClass())
        {
            // Equal exactly when both sequence numbers match, compared as boxed Integers.
            return Arrays.equals(new Object[] {Integer.valueOf(this.sequenceNumber)}, new Object[] {Integer.valueOf(((RetireConnectionIdFrame) object).sequenceNumber)});
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        // For sequence 5, Arrays.hashCode gives 31 + 5 = 36, so the result is the class hash plus
        // 1116.
        return RetireConnectionIdFrame.class.hashCode() + (Arrays.hashCode(new Object[] {Integer.valueOf(this.sequenceNumber)}) * 31);
    }

    @Override
    public final String toString()
    {
        Object[] values = new Object[]{this.sequenceNumber};
        String[] split;
        // One label, so sequence 5 prints as e=5 with no separator before the closing bracket.
        String s = "e";
        if (s.length() == 0) {
            split = new String[0];
        } else {
            final String regex = ";";
            split = s.split(regex);
        }
        StringBuilder sb = new StringBuilder();
        androidx.activity.h_2.t(RetireConnectionIdFrame.class, sb, "[");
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
