package quic.connection;

import base.AbstractFrame;
import java.util.Arrays;

/**
 * A header plus its frames. Equality, hashing and toString all use these two fields, in this
 * order.
 */
public final class FrameBundle
        extends AbstractFrame
{
    public final QuicVersion header;
    public final QuicVersion chosenVersion;
    public final QuicVersion[] frames;

    public FrameBundle(QuicVersion pers, QuicVersion[] pers2)
    {
        this.header = pers;
        this.chosenVersion = pers;
        this.frames = pers2;
    }

    @Override
    public final boolean equals(Object object)
    {
        if (object != null && FrameBundle.class == object.getClass())
        {
            return Arrays.equals(new Object[]{this.header, this.frames}, new Object[]{((FrameBundle) object).header, ((FrameBundle) object).frames});
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        // Uses the same fields as equals, so bundles that compare equal hash equally.
        return FrameBundle.class.hashCode() + (Arrays.hashCode(new Object[]{this.header, this.frames}) * 31);
    }

    @Override
    public final String toString()
    {
        Object[] objArr = new Object[]{this.header, this.frames};
        // Label e pairs with the header and f with the frames. Both arrays must keep the same
        // order and length.
        String[] splitData = "e;f".length() == 0 ? new String[0] : "e;f".split(";");
        StringBuilder strBuilder = new StringBuilder();
        androidx.activity.h_2.t(FrameBundle.class, strBuilder, "[");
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
