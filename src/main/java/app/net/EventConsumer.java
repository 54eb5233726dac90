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

    public EventConsumer(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object value) {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            default:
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
