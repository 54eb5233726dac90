/*
 * An immutable reservation record; ConnectionEvents.connect stores one on each dialed connection,
 * and onReservation logs its relay when that connection closes.
 */
package app.peer;

import config.RelayLimits;
import libp2p.Connection;

/** A relay reservation held on a connection (its "RESERVATION" attribute): the relay, its limits, the expiry in Unix seconds. */
public final class ReservationResult {
    public final Connection peer;
    public final RelayLimits limits;
    public final long expiry;

    public ReservationResult(Connection peer, RelayLimits limits, long expiry) {
        this.peer = peer;
        this.limits = limits;
        this.expiry = expiry;
    }
}
