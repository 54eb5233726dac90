/*
 * Wraps a connection ID byte array as a value whose equality and hash follow the array contents,
 * so it can serve as a map key. toString prints the array under the label e.
 */
package quic.connection;

import java.util.Arrays;

import base.AbstractFrame;

public final class ConnectionId extends AbstractFrame {
    public final byte connectionId[];
    
    public ConnectionId(byte connectionId[]) {
        this.connectionId = connectionId;
    }

    @Override
    public boolean equals(Object o) {
        // Unlike the packet classes, this compares byte contents with Arrays.equals(byte[],
        // byte[]), so two distinct arrays holding the same bytes are equal.
        if (o instanceof ConnectionId)
            return Arrays.equals(this.connectionId, ((ConnectionId) o).connectionId);
        return false;
    }

    @Override
    public int hashCode() {
        // The hash follows the contents, consistent with equals; changing the public array after
        // using the ID as a key changes its hash.
        return Arrays.hashCode(connectionId);
    }

    @Override
    public String toString() {
        final Object values[] = {connectionId};
        final String names[] = "e".length() == 0 ? new String[0] : "e".split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(ConnectionId.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1)
                builder.append(", ");
        }
        return builder.append("]").toString();
    }
}
