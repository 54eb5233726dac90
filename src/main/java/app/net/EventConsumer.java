/*
 * Routes one callback value by mode: mode 0 hands a connection, and the reservation stored under
 * its pending writes, to onReservation, while every other mode closes the target client connection
 * with the given transport exception.
 */
package app.net;

import app.peer.ReservationResult;

import app.service.ConnectionEvents;

import java.util.function.Consumer;

import quic.connection.ClientConnection;
import quic.connection.QuicConnectionBase;
import quic.connection.TransportException;

public final class EventConsumer implements Consumer {
    public final int mode;
    public final Object target;

    public EventConsumer(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        switch (mode) {
            default:
                // The target and value types differ per mode, so a mismatched pairing fails on
                // these casts with a ClassCastException.
                ClientConnection.closeApplication((ClientConnection) target, (TransportException) value);
                return;
            case 0:
                ConnectionEvents connectionEvents = (ConnectionEvents) target;
                QuicConnectionBase connection = (QuicConnectionBase) value;
                ReservationResult reservation = (ReservationResult) connection.pendingWrites.get("RESERVATION");
                connectionEvents.onReservation(connection, reservation);
                return;
        }
    }
}
