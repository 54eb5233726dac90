/*
 * Holds one relay connection for display in the relays list.
 */
package servers;

import libp2p.Connection;

/** A row of the relays list. */
public final class ServerEntry {
    public final Connection connection;

    public ServerEntry(Connection connection) {
        this.connection = connection;
    }
}
