/*
 * Serves the relay protocol on incoming streams and offers a client call for relayed dialing.
 * onData works in one of two modes. If the stream has a "STREAM" attribute holding a RelayState,
 * it forwards the bytes to the paired stream and enforces the duration and data limits. Otherwise
 * it parses a RelayMessage and passes RESERVE to handleReserve and CONNECT to handleConnect.
 * handleReserve marks the requester's connection with the "RELAYED" attribute; handleConnect then
 * uses findRelayed to find such a marked connection to the destination and hands both sides to a
 * RelayRunnable thread. onClose and onTerminate pass end and reset on to the paired stream.
 */
package relay;

import codec.MessageCodec;

import app.service.ConnectionEvents;

import base.AbstractFrame;

import libp2p.Connection;
import config.RelayLimits;
import libp2p.PeerId;
import protocol.Protocols;
import protocol.StreamHandler;
import libp2p.Transport;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.Multihash;

import relay.proto.ConnectBuilder;
import relay.proto.ConnectMessage;
import relay.proto.ConnectType;
import relay.proto.Limit;
import relay.proto.LimitBuilder;
import relay.proto.MessageType;
import relay.proto.PeerInfo;
import relay.proto.PeerInfoBuilder;
import relay.proto.Reservation;
import relay.proto.ReservationBuilder;
import relay.proto.RelayMessage;
import relay.proto.RelayMessageBuilder;
import relay.proto.StatusCode;

import relay.task.RelayRunnable;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import quic.connection.ActiveConnection;
import quic.connection.ConnectionState;
import quic.connection.PacketWriter;
import quic.connection.QuicConnectionBase;
import quic.connection.ClosingStreamListener;
import quic.connection.Stream;
import quic.connection.SwitchFunction;

public final class RelayHandler extends AbstractFrame implements StreamHandler {

    public final ConnectionEvents host;
    public final RelayLimits limits;

    public RelayHandler(ConnectionEvents host, RelayLimits limits) {
        this.host = host;
        this.limits = limits;
    }


    /**
     * Builds a STATUS reply that carries only a type and a status code and writes it with the flag
     * set to true. onClose uses the same flag, while data forwarded in onData uses false.
     */
    public static void sendStatus(Stream stream, StatusCode statusCode) {

        RelayMessageBuilder builder = (RelayMessageBuilder) RelayMessage.getDefaultInstance().newBuilderForType();
        builder.setType(MessageType.STATUS);
        builder.setStatus(statusCode);
        stream.receiveData(true, MessageCodec.encode(builder.build()));
    }

    /**
     * Copies the configured limits into the reply. A zero in either field is what onData treats as
     * unlimited for that dimension.
     */
    public Limit buildLimit() {
        LimitBuilder builder = (LimitBuilder) Limit.getDefaultInstance().newBuilderForType();
        builder.setData(limits.data);
        builder.setDuration(limits.duration);
        return builder.build();
    }

    /**
     * Lists one address for each connection the host reports, using each connection's encoded
     * form, so an empty collection gives a reservation with no addresses.
     */
    public Reservation buildReservation() {
        ReservationBuilder reservationBuilder = (ReservationBuilder) Reservation.getDefaultInstance().newBuilderForType();

        Collection<Connection> conns = host.connections();
        for (Connection conn : conns) {
            reservationBuilder.addAddresses(ByteString.copyFrom(conn.encoded()));
        }

        // Unix seconds, as the reservation's readers take it
        long expire = System.currentTimeMillis() / 1000;
        // Expiry is now plus the configured duration in seconds. For example, currentTimeMillis
        // 5000500 gives 5000, and with duration 60 the expiry is 5060.
        expire = expire + limits.duration;
        reservationBuilder.setExpire(expire);
        return reservationBuilder.build();
    }

    // returns a connected connection to the peer that holds a relay reservation
    public QuicConnectionBase findRelayed(PeerId peer) {
        dispatch.ConnectionEvents connectionManager = host.manager;
        Collection<PacketWriter> collection =
                connectionManager.connections.values();
        Set<QuicConnectionBase> res = new HashSet<>();
        Set<QuicConnectionBase> conns = new HashSet<>();
        for (PacketWriter conn : collection) {
            if (conn instanceof ActiveConnection) {
                QuicConnectionBase quicConn = (ActiveConnection) conn;
                ConnectionState connectionState = quicConn.state.get();
                if (connectionState == ConnectionState.Connected) {
                    conns.add(quicConn);
                }
            }
        }

        for (QuicConnectionBase conn : conns) {
            if (Objects.equals(conn.getRemotePeerId(), peer)) {
                res.add(conn);
            }
        }

        for (QuicConnectionBase conn : res) {
            if (conn.attributes.containsKey("RELAYED")) {
                return conn;
            }
        }
        return null;
    }

    /**
     * Checks run in a fixed order, and each failure ends the exchange with one status reply. The
     * order is: requester is self, requester already holds a reservation, destination missing,
     * destination is self, destination has no reservation. Only when a reserved connection to the
     * destination is found does relaying start.
     */
    public void handleConnect(Stream stream, RelayMessage request) {

        QuicConnectionBase remoteConn = stream.connection;
        PeerId remotePeer = remoteConn.getRemotePeerId();

        if (Objects.equals(remotePeer, host.self())) {
            sendStatus(stream, StatusCode.PERMISSION_DENIED);
            return;
        }

        QuicConnectionBase localConn = findRelayed(remotePeer);
        if (localConn != null) {
            sendStatus(stream, StatusCode.PERMISSION_DENIED); // the requesting peer holds a reservation itself
            return;
        }


        if (!request.hasDestination()) {
            sendStatus(stream, StatusCode.MALFORMED_MESSAGE);
            return;
        }

        PeerInfo destination = request.getDestination();
        Objects.requireNonNull(destination);
        // A destination id that fails multihash parsing throws out of this method, and onData's
        // catch then answers UNEXPECTED_MESSAGE.
        PeerId peerId = PeerId.fromMultihash(Multihash.parse(destination.getId().toByteArray()));

        if (Objects.equals(peerId, host.self())) {

            sendStatus(stream, StatusCode.PERMISSION_DENIED);
            return;
        }

        QuicConnectionBase connection = findRelayed(peerId);
        if (connection != null) {
            // Relaying runs on its own thread so the stream callback returns right away. No status
            // is sent here; any reply is left to RelayRunnable.
            RelayRunnable relay = new RelayRunnable(this, connection, remotePeer, stream, 1);
            new Thread(relay).start();
            return;
        }
        sendStatus(stream, StatusCode.NO_RESERVATION);
    }


    /**
     * statusCode stays MALFORMED_MESSAGE, so both a missing destination and any exception thrown
     * while handling the request produce that reply.
     */
    public void handleReserve(Stream stream, RelayMessage request) {
        StatusCode statusCode = StatusCode.MALFORMED_MESSAGE;
        try {
            PeerId remotePeer = stream.connection.getRemotePeerId();

            if (Objects.equals(remotePeer, host.self())) {
                sendStatus(stream, StatusCode.PERMISSION_DENIED);
                return;
            }

            if (!request.hasDestination()) {
                sendStatus(stream, statusCode);
                return;
            }

            PeerInfo destination = request.getDestination();
            PeerId peerId = PeerId.fromMultihash(Multihash.parse(destination.getId().toByteArray()));

            // A peer may only reserve for itself: the destination id must equal the peer id seen
            // on the connection the request came from.
            if (!Objects.equals(remotePeer, peerId)) {
                sendStatus(stream, StatusCode.PERMISSION_DENIED);
                return;
            }

            QuicConnectionBase connection = findRelayed(remotePeer);
            // Reserving again on the same connection is accepted and refreshes the reply. A
            // different Connected connection to the same peer that is already marked causes a
            // refusal.
            if (connection != null && connection != stream.connection) {
                sendStatus(stream, StatusCode.RESERVATION_REFUSED);
                return;
            }

            Reservation reservation = buildReservation();

            RelayMessageBuilder builder = (RelayMessageBuilder) RelayMessage.getDefaultInstance().newBuilderForType();
            builder.setType(MessageType.STATUS);
            builder.setReservation(reservation);
            Limit limit = buildLimit();
            builder.setLimit(limit);
            builder.setStatus(StatusCode.OK);


            QuicConnectionBase remoteConn = stream.connection;

            // Marking the connection is what makes findRelayed return it for later CONNECT
            // requests that target this peer. The mark is set before the OK reply is written.
            remoteConn.attributes.put("RELAYED", true);

            stream.receiveData(true, MessageCodec.encode(builder.build()));
        } catch (Throwable throwable) {
            sendStatus(stream, statusCode);
        }
    }


    /**
     * Sends a CONNECT naming peerId over a new stream on conn and blocks until ConnectHandler
     * completes the reply future. A transport other than libp2p is rejected with
     * InterruptedException before any stream is opened.
     */
    public RelayedConnection dialRelay(QuicConnectionBase conn, PeerId peerId)
            throws InterruptedException, ExecutionException, TimeoutException {


        CompletableFuture<ConnectMessage> reply = new CompletableFuture<>();

        PeerInfoBuilder builder = (PeerInfoBuilder) PeerInfo.getDefaultInstance().newBuilderForType();
        builder.setId(ByteString.copyFrom(PeerId.toBytes(peerId)));


        ConnectBuilder connectBuilder = (ConnectBuilder) ConnectMessage.getDefaultInstance().newBuilderForType();
        connectBuilder.setType(ConnectType.CONNECT);
        connectBuilder.setPeer(builder.build());
        ConnectMessage connectMessage = connectBuilder.build();

        long window = Protocols.HOLE_PUNCH.id;

        ConnectHandler connectHandler = new ConnectHandler(reply, limits);

        Transport transport = conn.getTransport();
        if (transport != Transport.libp2p) {
            throw new InterruptedException("not supported alpn");
        }

        // The same ConnectHandler is passed both as the listener and inside the inner handler, so
        // replies and stream closing both reach the one object that holds the future.
        ClosingStreamListener responseExtension = new ClosingStreamListener(connectHandler,
                new quic.connection.RelayHandler(connectHandler, 0));
        final Stream stream = conn.createStream(conn, window,
                new SwitchFunction(0, responseExtension));
        stream.receiveData(false, MessageCodec.encode(connectMessage, Protocols.NEGOTIATION, Protocols.HOLE_PUNCH));
        // The reply future is handed to ConnectHandler. This waits at most one second for it, then
        // throws TimeoutException.
        return new RelayedConnection(stream, reply.get(1, TimeUnit.SECONDS));

    }


    /**
     * Ends the paired stream by sending it empty data with the true flag. The attribute is removed
     * in every case, so a later callback on this stream takes the message-parsing path in onData.
     */
    @Override
    public void onClose(Stream stream) {
        if (stream.hasAttribute("STREAM")) {
            RelayState relayed = (RelayState) stream.getAttribute("STREAM");
            Objects.requireNonNull(relayed, "Relayed is not defined");
            Stream relay = relayed.stream;
            relay.receiveData(true, MessageCodec.EMPTY);
        }
        stream.removeAttribute("STREAM");
    }


    /**
     * A terminated stream resets its paired stream with code 7 instead of ending it normally.
     */
    @Override
    public void onTerminate(Stream stream) {
        if (stream.hasAttribute("STREAM")) {
            RelayState relayed = (RelayState) stream.getAttribute("STREAM");
            Objects.requireNonNull(relayed, "Relayed is not defined");
            Stream relay = relayed.stream;
            relay.resetWithCode(7);
        }
        stream.removeAttribute("STREAM");
    }


    @Override
    public void onData(Stream stream, byte[] data) {


        if (stream.hasAttribute("STREAM")) {
            RelayState relayed = (RelayState) stream.getAttribute("STREAM");
            Objects.requireNonNull(relayed, "Relayed is not defined");
            // Bytes are counted before the limits are checked, so the chunk that reaches the limit
            // is dropped. With data=1000, 900 already forwarded and a 200-byte chunk, the total of
            // 1100 is at least 1000, so both streams reset with 205 and nothing is sent.
            relayed.forwardedBytes += data.length;
            boolean abort = false;
            if (limits.duration != 0) {
                // createdAt is in milliseconds and duration in seconds. With duration=60, data
                // after createdAt + 60000 ms aborts the pair.
                long timeout = relayed.createdAt + 1000L * limits.duration;
                if (System.currentTimeMillis() > timeout) {
                    abort = true;
                }
            }
            if (limits.data != 0) {
                if (relayed.forwardedBytes >= limits.data) {
                    abort = true;
                }
            }

            Stream relay = relayed.stream;
            if (abort) {
                stream.resetWithCode(205);
                relay.resetWithCode(205);
                return;
            }

            // If forwarding to the paired stream fails, both streams are reset with code 204,
            // which keeps one side from waiting on a dead pair.
            try {
                Objects.requireNonNull(relay);
                relay.receiveData(false, MessageCodec.encode(data));
            } catch (Throwable error) {
                stream.resetWithCode(204);
                relay.resetWithCode(204);
            }
            return;
        }

        // Without a pairing, each chunk is parsed as one complete RelayMessage. The first switch
        // maps the parsed type onto MessageType and sends any other value to UNRECOGNIZED.
        try {
            RelayMessage relayMessage = (RelayMessage) GeneratedMessage.parseFrom(
                    RelayMessage.getDefaultInstance(), data);

            MessageType messageType;
            switch (relayMessage.getType()) {
                case STATUS:
                    messageType = MessageType.STATUS;
                    break;
                case CONNECT:
                    messageType = MessageType.CONNECT;
                    break;
                case RESERVE:
                    messageType = MessageType.RESERVE;
                    break;
                default:
                    messageType = MessageType.UNRECOGNIZED;
                    break;
            }

            switch (messageType) {
                case RESERVE:
                    handleReserve(stream, relayMessage);
                    break;
                case CONNECT:
                    handleConnect(stream, relayMessage);
                    break;
                case STATUS:
                    // A relay does not expect STATUS from a client, so receiving one gets
                    // UNEXPECTED_MESSAGE back.
                    sendStatus(stream, StatusCode.UNEXPECTED_MESSAGE);
                    break;
                case UNRECOGNIZED:
                default:
                    sendStatus(stream, StatusCode.UNRECOGNIZED);
            }
        } catch (Throwable throwable) {
            // A parse failure, or an exception from a handler that does not catch its own errors
            // (handleConnect), is answered with UNEXPECTED_MESSAGE.
            sendStatus(stream, StatusCode.UNEXPECTED_MESSAGE);
        }

    }

    @Override
    public void onStart(Stream stream) {
        // announce the hop and stop protocols
        stream.receiveData(false, MessageCodec.header(Protocols.NEGOTIATION, Protocols.STOP));
    }

    /**
     * Pairs the two values by index with the names from splitting "e;f", giving name=value entries
     * joined by ", " and closed with "]".
     */
    @Override
    public String toString() {
        Object[] values = new Object[2];
        int index = 0;
        values[0] = host;
        values[1] = limits;
        String[] names;
        if ("e;f".length() == 0) {
            names = new String[0];
        } else {
            names = "e;f".split(";");
        }
        Class<RelayHandler> type = RelayHandler.class;
        StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(type, builder, "[");
        for (; index < names.length; index++) {
            builder.append(names[index]);
            builder.append("=");
            builder.append(values[index]);
            if (index != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    /**
     * Two handlers are equal only when their runtime classes match and host and limits are equal
     * element by element.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        RelayHandler that = (RelayHandler) o;
        return Arrays.equals(new Object[]{host, limits}, new Object[]{that.host, that.limits});
    }

    /**
     * Uses the same two fields as equals, so equal handlers always hash alike. The class hash is
     * mixed in as well.
     */
    @Override
    public int hashCode() {
        return (Arrays.hashCode(new Object[]{host, limits}) * 31) + this.getClass().hashCode();
    }
}
