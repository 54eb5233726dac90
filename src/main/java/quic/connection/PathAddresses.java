/*
 * Value object for one network path: local and remote address and port plus the local and remote
 * connection id bytes. values() lists the six fields in a fixed order that equals, hashCode and
 * toString all read by position.
 */
package quic.connection;

import base.AbstractFrame;
import java.util.Arrays;

public final class PathAddresses
        extends AbstractFrame
{
    public final java.net.InetAddress localAddress;
    public final int localPort;
    public final java.net.InetAddress remoteAddress;
    public final int remotePort;
    public final byte[] localConnectionId;
    public final byte[] remoteConnectionId;

    public PathAddresses(
            java.net.InetAddress localAddress,
            int localPort,
            java.net.InetAddress remoteAddress,
            int remotePort,
            byte[] localConnectionId,
            byte[] remoteConnectionId
    )
    {
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.localConnectionId = localConnectionId;
        this.remoteConnectionId = remoteConnectionId;
    }

    private Object[] values()
    {
        return new Object[]{
                this.localAddress,
                this.localPort,
                this.remoteAddress,
                this.remotePort,
                this.localConnectionId,
                this.remoteConnectionId
        };
    }

    @Override
    public final boolean equals(Object object)
    {
        // An exact class match is needed; null or any other type is unequal.
        if (object != null && PathAddresses.class == object.getClass())
        {
            return Arrays.equals(values(), ((PathAddresses) object).values());
        }
        else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        // Built from the same array as equals, so equal instances share a hash; the ports are
        // boxed as Integer.
        return PathAddresses.class.hashCode() + (Arrays.hashCode(values()) * 31);
    }

    @Override
    public final java.lang.String toString()
    {
        Object[] values = values();
        // Six labels split on semicolons, paired by index with the six values, so adding a field
        // needs a label here too.
        String s = "e;f;g;h;i;j";
        String[] split;
        if (s.length() == 0)
        {
            split = new String[0];
        }
        else
        {
            split = s.split(";");
        }

        StringBuilder sb = new StringBuilder();
        androidx.activity.h_2.t(PathAddresses.class, sb, "[");
        for (int i = 0; i < split.length; ++i)
        {
            sb.append(split[i]);
            sb.append("=");
            sb.append(values[i]);
            // The separator is skipped after the last pair, giving e=..., through j=... followed
            // by the closing bracket.
            if (i != split.length - 1)
            {
                sb.append(", ");
            }
        }

        sb.append("]");

        return sb.toString();
    }
}
