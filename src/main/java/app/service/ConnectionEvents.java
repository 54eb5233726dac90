/*
 * Runs one peer-to-peer node on a single UDP socket. The constructor loads or creates the host
 * key, makes a fresh certificate from it, opens the socket and registers the stream and lite
 * handlers. Only then does it start the dispatcher, so no connection arrives before its handlers
 * exist. Outgoing dials in connect use the same socket and dispatcher, and each dialed connection
 * must win a relay reservation or it is closed. The dialed view, connections and addresses are all
 * computed on demand from the dispatcher and socket, not stored.
 */
package app.service;

import java.io.File;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import android.util.Log;

import app.bridelin.PeerMessageHandler;
import app.bridelin.PeerRecordStore;
import app.net.EventConsumer;
import app.net.MessageHandler;
import app.net.PipelineHandlers;
import app.net.ServiceFunction;
import app.peer.CertificateUtil;
import app.peer.ConnectionBase;
import app.peer.Credentials;
import app.peer.ReservationResult;
import app.peer.SignedEnvelope;
import app.peers.PeerAddressRepository;
import app.sink.MessageSink;
import codec.MessageCodec;
import config.RelayLimits;
import connect.Connector;
import coroutine.context.Builders;
import libp2p.Connection;
import libp2p.PeerId;
import libp2p.Transport;
import p2p.ConnectionSet;
import protocol.HandlerRegistry;
import protocol.Protocols;
import protocol.StreamHandler;
import quic.connection.ClientConnection;
import quic.connection.ConnectionState;
import quic.connection.PacketSpace;
import quic.connection.QuicConnectionBase;
import quic.connection.TransportException;
import relay.RelayHandler;
import relay.ReservationClient;
import storage.BlockStoreImpl;

/**
 * The node: its host key (kept in a file so that its peer id stays the same from one start to the
 * next), a UDP socket whose dispatcher (manager) accepts QUIC connections for ALPN libp2p and lite,
 * and the protocol handlers it serves there, the relay's hop protocol with the limits of the settings
 * "odin.relay.duration" (seconds, 120) and "odin.relay.data" (bytes, 131072).
 */
public class ConnectionEvents implements Connector {
    /**
     * Stored under the directory given to the constructor.
     */
    public static final String KEY_FILE = "host.key";
    /** The dispatcher's max idle timeout in ms. */
    public static final int IDLE_TIMEOUT = 30000;

    /**
     * Holds the host key pair, plus this start's certificate and its private key.
     */
    public final Credentials credentials;
    /**
     * Derived from the host key alone, so it stays the same while the key file exists.
     */
    public final PeerId peerId;
    public final String agent;
    /**
     * Bound once; both the dispatcher and the outgoing dials in connect use it.
     */
    public final DatagramSocket socket;
    public final dispatch.ConnectionEvents manager;
    /** The connections this node dialed: the upkeep closes those without a reservation, not the accepted ones. */
    public final Dialed dialed;
    /** The handlers of the libp2p streams (by multistream-select) and of the lite messages. */
    public final HandlerRegistry dispatchRegistry = new HandlerRegistry(new ConcurrentHashMap<>());
    /**
     * Where the lite-side handlers BLOCK, PULL and PUSH are put.
     */
    public final HandlerRegistry relayRegistry = new HandlerRegistry(new ConcurrentHashMap<>());
    /**
     * The DHT handler is given this store.
     */
    public final PeerRecordStore routing;
    /** The gate: true refuses the peer. */
    public final Function<PeerId, Boolean> blockFilter;
    /** Makes the envelope a pull asks for (null: none, answered with an ack). */
    public final Function<ConnectionBase, SignedEnvelope> envelopeFactory;
    /** Takes each pushed envelope whose signature is valid. */
    public final Consumer<SignedEnvelope> envelopeConsumer;

    /**
     * Starts the node with the host key kept in dir, on the UDP port (0 picks a free one), serving
     * the blocks of the store; peers is the Peer table of the routing.
     */
    public ConnectionEvents(File dir, int port, String agent, BlockStoreImpl blocks, PeerAddressRepository peers,
                            Function<PeerId, Boolean> blockFilter,
                            Function<ConnectionBase, SignedEnvelope> envelopeFactory,
                            Consumer<SignedEnvelope> envelopeConsumer) throws Exception {
        // The certificate is new on every start, while the host key is read back from the file.
        this.credentials = Credentials.create(hostKey(new File(dir, KEY_FILE)));
        this.peerId = credentials.peerId();
        this.agent = agent;
        this.blockFilter = blockFilter;
        this.envelopeFactory = envelopeFactory;
        this.envelopeConsumer = envelopeConsumer;
        // Port 0 lets the system choose; if the port is taken, the constructor throws before any
        // handler is registered.
        this.socket = new DatagramSocket(port);
        this.manager = new dispatch.ConnectionEvents(
                socket, credentials.certificate, credentials.privateKey, IDLE_TIMEOUT);
        // Recomputed on every call from the dispatcher's current connections; ClientConnection
        // instances are the ones counted as dialed.
        this.dialed = () -> manager.getConnections().stream()
                .filter(connection -> connection instanceof ClientConnection).collect(Collectors.toSet());
        this.routing = new PeerRecordStore(this, peers);
        dispatchRegistry.handlers.put(Protocols.IDENTIFY, new PeerMessageHandler(1, this));
        dispatchRegistry.handlers.put(Protocols.DHT, new PeerMessageHandler(0, routing));
        dispatchRegistry.handlers.put(Protocols.HOLE_PUNCH, new PeerMessageHandler(3, this));
        // With no system properties set, the limits are 120 seconds and 131072 bytes, that is 128
        // KiB.
        dispatchRegistry.handlers.put(Protocols.STOP, new RelayHandler(this, new RelayLimits(
                Integer.getInteger("odin.relay.duration", 120), Long.getLong("odin.relay.data", 131072))));
        relayRegistry.handlers.put(Protocols.BLOCK, new PeerMessageHandler(2, blocks));
        relayRegistry.handlers.put(Protocols.PULL, new MessageHandler(this, 0));
        relayRegistry.handlers.put(Protocols.PUSH, new MessageHandler(this, 1));
        // the peers of accepted connections are read from the manager's connections
        MessageSink accepted = peer -> { };
        // Each ALPN name gets its own pipeline, and both are gated by blockFilter; they differ
        // only in the ServiceFunction kind, 0 for libp2p and 1 for lite.
        manager.register(Transport.libp2p.name(), new PipelineHandlers(blockFilter, accepted), new ServiceFunction(this, 0));
        manager.register(Transport.lite.name(), new PipelineHandlers(blockFilter, accepted), new ServiceFunction(this, 1));
        manager.start();
    }

    /**
     * Lets the upkeep ask for the dialed connections at any moment, always freshly computed by the
     * lambda in the constructor.
     */
    public interface Dialed {
        Set<QuicConnectionBase> getConnections();
    }

    /** The Ed25519 host key of the file (its raw public key, then its PKCS#8 private key), made once. */
    static KeyPair hostKey(File file) throws Exception {
        // An existing file is read back in the layout written below; the bytes after the first 32
        // must be a PKCS#8 key.
        if (file.exists()) {
            byte[] data = Files.readAllBytes(file.toPath());
            return new KeyPair(CertificateUtil.ed25519(Arrays.copyOf(data, 32)), KeyFactory.getInstance("Ed25519")
                    .generatePrivate(new PKCS8EncodedKeySpec(Arrays.copyOfRange(data, 32, data.length))));
        }
        KeyPair key = Credentials.generateKeyPair();
        // Written only when no file exists, so later starts reuse the same key and peer id.
        Files.write(file.toPath(), MessageCodec.concat(CertificateUtil.raw(key.getPublic()), key.getPrivate().getEncoded()));
        return key;
    }

    public PeerId self() {
        return peerId;
    }

    public String agent() {
        return agent;
    }

    public Credentials credentials() {
        return credentials;
    }

    public KeyPair keyPair() {
        return credentials.keyPair;
    }

    /** The libp2p protocols served, with their handlers. */
    public HashMap<Protocols, StreamHandler> protocols() {
        // A copy, so callers cannot change which handlers the node serves.
        return new HashMap<>(dispatchRegistry.handlers);
    }

    /** The listen addresses: each interface address with the socket's port. */
    public ConnectionSet addresses() {
        return Connection.localAddresses(peerId, socket.getLocalPort());
    }

    /** The addresses of the peers connected on the socket. */
    public ConnectionSet connections() {
        ConnectionSet result = new ConnectionSet();
        for (QuicConnectionBase connection : manager.getConnections()) {
            // Connections still handshaking or closing, or with no peer id yet, are left out.
            if (connection.state.get() == ConnectionState.Connected && connection.getRemotePeerId() != null) {
                result.add(connection.getRemoteAddress());
            }
        }
        return result;
    }

    /**
     * Dials the peer from the node's socket and reserves a slot on it as a relay; the connection stays
     * on the node with its reservation, or is closed when the peer refuses it.
     */
    @Override
    public void connect(Connection peer) throws ConnectException, TimeoutException, InterruptedException {
        // Dialed on the node's own socket and dispatcher, with this start's credentials.
        QuicConnectionBase connection = Builders.connect(this, peer, null, credentials, socket, manager);
        connection.onClosed = new EventConsumer(0, this);
        try {
            connection.attributes.put("RESERVATION", ReservationClient.reserve(connection, peerId));
        } catch (Throwable refused) {
            close(connection, null);
            throw refused;
        }
    }

    /** Closes the connection, with the error when one is given. */
    public void close(QuicConnectionBase connection, TransportException error) {
        // null is how callers, such as the renewal in l_2, ask for a plain close.
        if (error == null) {
            connection.close();
        } else {
            connection.closeWithError(PacketSpace.App, error);
        }
    }

    /** Stops the node: its connections are closed, then its socket. */
    public void close() {
        // The session's upkeep loop ends once the socket reports closed.
        manager.close();
    }

    /** A connection that held a relay reservation closed. */
    public void onReservation(QuicConnectionBase connection, ReservationResult reservation) {
        // A connection without a reservation closes silently; here only a log line is written.
        if (reservation != null) {
            Log.i("node", "reservation on " + reservation.peer + " ended");
        }
    }
}
