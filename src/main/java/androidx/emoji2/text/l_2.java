/*
 * A Runnable whose kind selects one of three jobs over three untyped values, each cast to what
 * that kind needs. Kind 2 runs a block and reports its outcome. Kind 6 renews a relay reservation.
 * Kind 7 dispatches one lite message to a protocol handler. Kind 2 reports success, or the thrown
 * failure, both to the live data and to the future completer, so observers and waiters see the
 * same outcome. Any other kind throws UnsupportedOperationException.
 */
package androidx.emoji2.text;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.lifecycle.MutableLiveData;

import app.service.ConnectionEvents;

import kotlin.jvm.functions.Function0;
import future.FutureCompleter;

import protocol.HandlerRegistry;
import protocol.Protocols;
import protocol.StreamHandler;
import quic.connection.FrameHandler;
import quic.connection.QuicConnectionBase;
import quic.connection.RelayHandler;
import quic.connection.Stream;
import relay.ReservationClient;
import work.OperationState;

/**
 * Runnables by kind over three values; kind 2 runs a WorkManager operation's block (its state posted to the live
 * data, the completer completed), kind 6 renews a reservation, kind 7 serves one lite message.
 */
public final class l_2 implements Runnable {
    /**
     * The meaning of the three values depends on kind: for 2 they are the block, the live data and
     * the completer; for 6 the node, the connection and a counter; for 7 the relay handler, the
     * message bytes and the stream.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public l_2(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            try {
                ((Function0) first).invoke();
                ((MutableLiveData) second).post(OperationState.SUCCESS);
                ((FutureCompleter) third).set(OperationState.SUCCESS);
            } catch (Throwable failure) {
                ((MutableLiveData) second).post(new OperationState(failure));
                ((FutureCompleter) third).setException(failure);
            }
            return;
        }
        if (kind == 6) {
            // reserve again on the relay's connection; a failed renewal closes it and counts it off
            ConnectionEvents events = (ConnectionEvents) first;
            QuicConnectionBase connection = (QuicConnectionBase) second;
            try {
                // The new reservation is stored under the same "RESERVATION" attribute that
                // ConnectionEvents.connect sets.
                connection.attributes.put("RESERVATION", ReservationClient.reserve(connection, events.self()));
            } catch (Throwable failed) {
                // A null error makes ConnectionEvents.close close the connection plainly.
                events.close(connection, null);
                ((AtomicInteger) third).decrementAndGet();
            }
            return;
        }
        if (kind != 7) {
            throw new UnsupportedOperationException("kind " + kind);
        }
        // a lite message: its protocol's line ("/name\n", length-prefixed), then the request for
        // the handler registered for it; an unknown protocol resets the stream with 200, a
        // failing handler with 204
        Stream stream = (Stream) third;
        ByteBuffer message = ByteBuffer.wrap((byte[]) second);
        byte[] line = FrameHandler.allocateBody(message);
        // Reading the line moves the buffer past it, so what remains is the request body.
        message.get(line);
        Protocols protocol = Protocols.of(new String(line, StandardCharsets.UTF_8));
        // A name that Protocols does not know gives null and is treated like a protocol with no
        // registered handler.
        StreamHandler handler = protocol == null ? null
                : ((HandlerRegistry) ((RelayHandler) first).relay).handlers.get(protocol);
        if (handler == null) {
            stream.sendReset(200);
            return;
        }
        byte[] data = new byte[message.remaining()];
        message.get(data);
        try {
            handler.onData(stream, data);
        } catch (Throwable failure) {
            stream.sendReset(204);
        }
    }
}
