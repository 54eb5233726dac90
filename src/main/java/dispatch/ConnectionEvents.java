/*
 * Routes every UDP datagram on one socket to a QUIC handler by its destination connection id, and
 * creates an InitialDatagramHandler when an unknown id arrives in a long-header datagram of a
 * supported version. The connections map is read by dispatch and changed by registerConnection,
 * removeHandler and unregister. register must be called per ALPN before clients of that protocol
 * arrive. start runs the receive thread, and close stops it, closes each connection and then the
 * socket. connect dials out from the same socket, handing this object to the dial.
 */
package dispatch;

import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import app.net.PipelineHandlers;
import coroutine.context.Builders;
import libp2p.Transport;
import quic.connection.Callbacks;
import quic.connection.ClientConnection;
import quic.connection.ConnectionId;
import quic.connection.HandshakeHandler;
import quic.connection.InitialDatagramHandler;
import quic.connection.PacketHandler;
import quic.connection.PacketWriter;
import quic.connection.QuicVersion;
import quic.connection.QuicConnectionBase;
import quic.connection.ReceiverLoop;

/**
 * The server side of a UDP socket: each datagram goes to the connection its destination
 * connection id names; a client's first Initial datagram makes a new connection.
 */
public final class ConnectionEvents {
    public final DatagramSocket socket;
    public final X509Certificate certificate;
    public final PrivateKey privateKey;
    /** The server's max_idle_timeout in ms. */
    public final int idleTimeout;
    /** Per ALPN: the peer gate and new-connection consumer (the map form). */
    public final HandshakeHandler handshakeHandler = new HandshakeHandler();
    /** Per ALPN: the listener factory of the streams a client opens. */
    public final Map<String, Function> streamHandlers = new ConcurrentHashMap<>();
    /**
     * Keyed by connection id; holds the InitialDatagramHandler entries dispatch creates as well as
     * registered connections, and either kind receives write calls from dispatch.
     */
    public final Map<ConnectionId, PacketWriter> connections = new ConcurrentHashMap<>();
    /**
     * Built in the constructor with a PacketHandler bound to this object; its thread reads the
     * socket only after start is called.
     */
    public final ReceiverLoop receiver;
    /** The addresses being dialed from this socket (hole punching). */
    public final Set<InetSocketAddress> pendingAddresses = ConcurrentHashMap.newKeySet();

    public ConnectionEvents(DatagramSocket socket, X509Certificate certificate, PrivateKey privateKey, int idleTimeout) {
        this.socket = socket;
        this.certificate = certificate;
        this.privateKey = privateKey;
        this.idleTimeout = idleTimeout;
        this.receiver = new ReceiverLoop(socket, new PacketHandler(this), Callbacks.NONE);
    }

    /** Accepts connections for the ALPN protocol with the gate, the consumer and the stream listeners. */
    public void register(String alpn, PipelineHandlers handlers, Function streamListeners) {
        ((Map) handshakeHandler.connection).put(alpn, handlers);
        // Both maps are keyed by the same ALPN string, so a later register for that name replaces
        // both entries.
        streamHandlers.put(alpn, streamListeners);
    }

    public void start() {
        receiver.thread.start();
    }

    /** Stops receiving; the connections are closed. */
    public void close() {
        receiver.closing = true;
        // Entries that are not QuicConnectionBase get no close call of their own before the socket
        // is closed.
        for (PacketWriter writer : connections.values()) {
            if (writer instanceof QuicConnectionBase) {
                ((QuicConnectionBase) writer).close();
            }
        }
        socket.close();
    }

    /**
     * Dials the address from this socket, expecting any peer, with the libp2p stream listeners;
     * returns once the handshake completed, or throws when that did not happen by the deadline (ms).
     */
    public ClientConnection connect(InetSocketAddress address, long deadline) throws ConnectException, InterruptedException {
        // The remaining time is passed as a timeout: a deadline 5000 ms away gives 5000, and one
        // already past still gives 1, never zero or negative. The stream listeners are those
        // registered under the libp2p name, or null if register was never called for it.
        return Builders.dial(Transport.libp2p, null, address, certificate, privateKey,
                streamHandlers.get(Transport.libp2p.name()), socket, this,
                (int) Math.max(1, deadline - System.currentTimeMillis()));
    }

    /** The connections accepted or dialed on this socket. */
    public Set<QuicConnectionBase> getConnections() {
        // Builds a fresh set on each call, so callers may change it without touching the map;
        // handler entries that are not QuicConnectionBase are filtered out.
        Set<QuicConnectionBase> result = new HashSet<>();
        for (PacketWriter writer : connections.values()) {
            if (writer instanceof QuicConnectionBase connection) {
                result.add(connection);
            }
        }
        return result;
    }

    public static void dispatch(ConnectionEvents events, long timestamp, DatagramPacket packet) {
        // Copies just the received bytes, since the packet's buffer can be longer than the
        // datagram.
        byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
        // Bit 0x80 of the first byte marks a QUIC long header: 1 type byte, 4 version bytes, the
        // destination id length at byte 5 and the id from byte 6. A short header carries no
        // length, so the id is taken as the 8 bytes after byte 0.
        boolean longHeader = data.length > 6 && (data[0] & 0x80) != 0;
        int length = longHeader ? data[5] & 0xff : 8;
        int start = longHeader ? 6 : 1;
        // Drops datagrams too short to hold the id, and ids over 20 bytes, the QUIC maximum. For
        // example, a long header with data[5] = 8 needs at least 14 bytes, and a short-header
        // datagram needs at least 9.
        if (data.length < start + length || length > 20) {
            return;
        }
        ConnectionId id = new ConnectionId(Arrays.copyOfRange(data, start, start + length));
        PacketWriter writer = events.connections.get(id);
        if (writer == null) {
            // Bytes 1 to 4 are read as a big-endian int. For a short header these are id bytes,
            // but such datagrams are dropped just below.
            QuicVersion version = new QuicVersion(ByteBuffer.wrap(data, 1, 4).getInt());
            // a new connection starts with a client Initial in a datagram of at least 1200 bytes
            if (!longHeader || !version.isSupported() || data.length < 1200) {
                return;
            }
            InitialDatagramHandler handler = new InitialDatagramHandler(events, version,
                    (InetSocketAddress) packet.getSocketAddress(), id.connectionId);
            // putIfAbsent settles a race between two datagrams carrying the same new id: only the
            // first handler is stored, and the later datagram goes to that handler.
            writer = events.connections.putIfAbsent(id, handler);
            writer = writer == null ? handler : writer;
        }
        // The whole datagram, header included, is handed over wrapped in a buffer without another
        // copy.
        writer.write(timestamp, ByteBuffer.wrap(data));
    }

    public void registerConnection(PacketWriter connection, byte[] connectionId) {
        connections.put(new ConnectionId(connectionId), connection);
    }

    /**
     * The two-argument remove drops the entry only while the id still maps to this handler, so a
     * connection already stored under the same id is kept.
     */
    public void removeHandler(PacketWriter handler, byte[] connectionId) {
        connections.remove(new ConnectionId(connectionId), handler);
    }

    /**
     * Removes only when the id still maps to this connection, so a newer entry under the same id
     * survives.
     */
    public void unregister(QuicConnectionBase connection, byte[] connectionId) {
        connections.remove(new ConnectionId(connectionId), connection);
    }
}
