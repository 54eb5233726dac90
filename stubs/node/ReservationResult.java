// Compile-only stand-in for the relay reservation that [relay] writes (its peer, limits and expiry in Unix seconds).
package node;

import libp2p.Connection;

public class ReservationResult {
    public Connection peer;
    public Limits limits;
    public long expiry;
}
