/*
 * Wraps one Connection so each list row holds exactly one peer.
 */
package peers;

import libp2p.Connection;

/** A row of the connected peers list. */
public final class PeerEntry {
    public final Connection connection;

    public PeerEntry(Connection connection) {
        this.connection = connection;
    }
}
