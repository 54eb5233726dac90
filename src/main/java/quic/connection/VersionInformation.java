/*
 * Holds the chosen QUIC version and the other versions as a value object. equals, hashCode and
 * toString each pack the two fields into an Object array in the same order, so a field added to
 * one of them must be added to all three.
 */
package quic.connection;

import base.AbstractFrame;
import java.util.Arrays;

/**
 * The version information transport parameter: the chosen version and the other versions.
 * Equality, hashing and toString all use these two fields, in this order.
 */
public final class VersionInformation
        extends AbstractFrame
{
    public final QuicVersion chosenVersion;
    public final QuicVersion[] otherVersions;

    public VersionInformation(QuicVersion chosenVersion, QuicVersion[] otherVersions)
    {
        this.chosenVersion = chosenVersion;
        this.otherVersions = otherVersions;
    }

    @Override
    public final boolean equals(Object object)
    {
        // Only an object of exactly this class can match; null and any other class return false.
        if (object != null && VersionInformation.class == object.getClass())
        {
            return Arrays.equals(new Object[]{this.chosenVersion, this.otherVersions}, new Object[]{((VersionInformation) object).chosenVersion, ((VersionInformation) object).otherVersions});
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        // Uses the same fields as equals, so bundles that compare equal hash equally.
        return VersionInformation.class.hashCode() + (Arrays.hashCode(new Object[]{this.chosenVersion, this.otherVersions}) * 31);
    }

    @Override
    public final String toString()
    {
        Object[] objArr = new Object[]{this.chosenVersion, this.otherVersions};
        // Label e pairs with the chosen version and f with the others. Both arrays must keep the same
        // order and length.
        String[] splitData = "e;f".length() == 0 ? new String[0] : "e;f".split(";");
        StringBuilder strBuilder = new StringBuilder();
        androidx.activity.h_2.t(VersionInformation.class, strBuilder, "[");
        // Each entry is printed as label=value, with ", " between entries and none after the last,
        // and the closing bracket is appended at the end.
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
