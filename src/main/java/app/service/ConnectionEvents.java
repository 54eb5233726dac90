package app.service;

import app.peer.ReservationResult;
import quic.connection.QuicConnectionBase;

/** The node as its connections' callbacks see it. */
public abstract class ConnectionEvents {
    /** A connection holding a relay reservation closed. */
    public abstract void onReservation(QuicConnectionBase connection, ReservationResult reservation);
}
