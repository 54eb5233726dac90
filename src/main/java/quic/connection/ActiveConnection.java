/*
 * Serves one client connection: datagrams enter through write or processDatagram, count toward the
 * allowance that caps sending before address validation, and go through the base class's packet
 * handling to the frame handlers here. The TLS engine's callbacks install Handshake and 1-RTT
 * keys, apply the client's transport parameters and queue outgoing handshake messages on the
 * crypto streams. Connection ids this side issues are registered and unregistered with the
 * dispatcher through the id manager's callbacks. Errors and normal closes both end in finishClose,
 * which removes every route to this connection.
 */
package quic.connection;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import app.net.PeerTrustManager;
import dispatch.ConnectionEvents;
import libp2p.Connection;
import libp2p.PeerId;
import libp2p.Transport;
import quic.connection.codec.Encodable;
import tls.TlsServerConnection;

/**
 * The server end of a connection, made from a client's first Initial packet: runs the server TLS
 * engine, answers with the server's transport parameters, confirms the handshake with
 * HANDSHAKE_DONE once the gate let the client's peer id in, and limits what it sends to three
 * times what it received until the client's address is validated.
 */
public final class ActiveConnection extends QuicConnectionBase implements PacketWriter, ConnectionIdCallback, tls.HandshakeCallbacks {
    /**
     * Our connection-level data limit (256 KiB); it is also passed to the base constructor and
     * given to the transport parameters.
     */
    public static final int MAX_DATA = 262144;
    /**
     * 524288 bytes (512 KiB), given three times to the transport parameters right after MAX_DATA.
     */
    public static final int MAX_STREAM_DATA = 524288;
    public final ConnectionEvents dispatcher;
    public final ConnectionIdManager idManager;
    public final TlsServerConnection tlsHandler;
    public final byte[] originalDestinationConnectionId;
    public final TransportParameters transportParameters;
    public volatile PeerId peerId;
    /**
     * Bytes of all datagrams received from the client; before validation, sendAllowance permits
     * three times this.
     */
    private final AtomicLong received = new AtomicLong();
    /**
     * Set once by the first Handshake packet received and never set back to false.
     */
    private volatile boolean addressValidated;

    public ActiveConnection(ConnectionEvents dispatcher, QuicVersion version, InetSocketAddress remoteAddress,
                            byte[] originalDestinationConnectionId, byte[] clientConnectionId, StateCallback datagramHandler) {
        super(version, Perspective.Server, MAX_DATA, 0, datagramHandler, dispatcher.socket, remoteAddress);
        this.dispatcher = dispatcher;
        this.originalDestinationConnectionId = originalDestinationConnectionId;
        this.idManager = new ConnectionIdManager(clientConnectionId, originalDestinationConnectionId, this,
                frameQueues[2], new ConsumerAdapter(this, 1));
        // The original destination connection id is echoed back to the client; version
        // information, listing the preferred and fallback versions, is included only when the
        // version supports it.
        this.transportParameters = new TransportParameters(originalDestinationConnectionId,
                version.hasVersionInformation()
                        ? new VersionInformation(version, new QuicVersion[]{QuicVersion.PREFERRED, QuicVersion.FALLBACK}) : null,
                null, dispatcher.idleTimeout, MAX_DATA, MAX_STREAM_DATA, MAX_STREAM_DATA, MAX_STREAM_DATA, 256, 5, 3, 26, 4,
                1452, idManager.resetToken, null, null, true, 1200, 8);
        KeySchedule schedule = new KeySchedule(version, Perspective.Server);
        // Both Initial key sets derive from the original destination connection id the client
        // chose, so no secret has to be exchanged first; ownKeys are the server's and peerKeys the
        // client's.
        schedule.computeInitialKeys(originalDestinationConnectionId);
        serverInitialKeys.set(schedule.ownKeys[PacketSpace.Initial.ordinal()]);
        clientInitialKeys.set(schedule.peerKeys[PacketSpace.Initial.ordinal()]);
        this.tlsHandler = new TlsServerConnection(dispatcher.certificate, dispatcher.privateKey, new PeerTrustManager(),
                new ArrayList<>(dispatcher.streamHandlers.keySet()), this);
        tlsHandler.version = version;
        attachTls(tlsHandler);
        connectionState.set(ConnectionState.Handshaking);
        // The sender thread starts last, after the keys, the TLS engine and the Handshaking state
        // are in place.
        senderThread.start();
    }

    @Override
    public void write(long timestamp, ByteBuffer datagram) {
        // Datagrams after the first take the same path, with no pre-parsed packet.
        processDatagram(timestamp, datagram, null);
    }

    /** The first packet was already parsed to check it; the datagram is processed whole. */
    public void processDatagram(long timestamp, ByteBuffer datagram, ParsedInitialPacket first) {
        // Counted before processing, so this datagram's bytes already raise the allowance for any
        // reply it triggers.
        received.addAndGet(datagram.remaining());
        processDatagram(timestamp, datagram);
    }

    @Override
    public boolean isAwaitingAddressValidation() {
        return !addressValidated;
    }

    @Override
    public int sendAllowance() {
        // Before validation the limit is 3 x received - sent, never below zero: 1200 bytes
        // received and 2000 sent leaves 1600, and 4000 sent leaves 0.
        return addressValidated ? Integer.MAX_VALUE : (int) Math.max(0, 3 * received.get() - bytesSent.get());
    }

    @Override
    public void onPacketReceived(long timestamp, ParsedPacket packet) throws TransportException {
        // Only the first Handshake packet takes this branch, because the flag then stays true.
        if (packet.getState() == PacketSpace.Handshake && !addressValidated) {
            // a Handshake packet proves the client's address; the Initial space is done
            addressValidated = true;
            // Discarding clears Initial's ack state and queues and rearms the loss timer without
            // that space.
            discardSpace(PacketSpace.Initial);
        } else if (packet.getState() == PacketSpace.App) {
            // Every 1-RTT packet hands its destination connection id to the id manager before its
            // frames are handled.
            idManager.onResetToken(packet.getHeader().destinationConnectionId);
        }
        // Frames are handled after the space bookkeeping, so a discard of Initial happens before
        // any frame of this packet runs.
        handleFrames(timestamp, packet);
    }

    @Override
    public void onHandshakeDone() {
        // Only a server runs this code, and only a server may send HANDSHAKE_DONE, so receiving
        // one closes the connection with PROTOCOL_VIOLATION.
        closeWithError(PacketSpace.App, new TransportException(ErrorCode.PROTOCOL_VIOLATION, "handshake done sent by a client"));
    }

    @Override
    public void handleNewConnectionId(NewConnectionIdFrame frame) {
        idManager.onNewConnectionId(frame);
    }

    @Override
    public void handleFrame(RetireConnectionIdFrame frame, ParsedPacket packet) {
        idManager.onRetireConnectionId(frame, packet.getHeader().destinationConnectionId);
    }

    @Override
    public int getConnectionIdLength() {
        return idManager.connectionIdLength;
    }

    @Override
    public void onError(Throwable cause) {
        // The state goes to Closing before resources are released; finishClose then drops the
        // dispatcher routes.
        connectionState.set(ConnectionState.Closing);
        releaseResources();
        finishClose();
    }

    @Override
    public byte[] getDestinationConnectionId() {
        return idManager.activeConnectionIdSet.currentId();
    }

    @Override
    public byte[] getSourceConnectionId() {
        return idManager.connectionIds.currentId();
    }

    @Override
    public Transport getTransport() {
        // Null until TLS has negotiated an ALPN; after that the ALPN string must name a Transport
        // constant, or valueOf throws.
        return tlsHandler.alpn == null ? null : Transport.valueOf(tlsHandler.alpn);
    }

    @Override
    public PeerId getRemotePeerId() {
        return peerId;
    }

    @Override
    public Connection getRemoteAddress() {
        // A new object is built on each call from the current peer id, which may still be null.
        return new Connection(peerId, remoteAddress.getAddress().getAddress(), remoteAddress.getPort());
    }

    @Override
    public Function newStreamHandler() {
        // Looked up by the negotiated ALPN; the result is null when the map has no entry for it.
        return dispatcher.streamHandlers.get(tlsHandler.alpn);
    }

    @Override
    public long initialStreamWindow() {
        // Streams start with no receive window limit of their own.
        return Long.MAX_VALUE;
    }

    @Override
    public void finishClose() {
        super.finishClose();
        // Removed by its original destination connection id; then every id it issued is
        // unregistered, so no further datagram is routed here.
        dispatcher.connections.remove(new ConnectionId(originalDestinationConnectionId));
        for (ConnectionIdEntry entry : idManager.connectionIds.entries) {
            dispatcher.unregister(this, entry.id);
        }
    }

    // routes of the connection ids this side issues
    @Override
    public void onConnectionIdRetired(byte[] retired) {
        // A retired id stops routing datagrams to this connection.
        dispatcher.unregister(this, retired);
    }

    @Override
    public void onConnectionIdIssued(byte[] current, byte[] issued) {
        // A newly issued id is registered so datagrams addressed to it reach this connection; the
        // current id needs no change.
        dispatcher.registerConnection(this, issued);
    }

    // the server TLS engine's callbacks
    @Override
    public void installHandshakeKeys() {
        // Installs the client and server Handshake keys from the TLS traffic secrets, then
        // recomputes the probe timer through updateHandshakeState.
        installKeys(PacketSpace.Handshake, tlsHandler, tlsHandler.serverHello);
        updateHandshakeState(handshakeState.updateAndGet(new StateUpdater(2)));
    }

    /** The client's transport parameters are applied, and the server's go into EncryptedExtensions. */
    @Override
    public void handleEvents(Encodable[] events) {
        // Only transport-parameter events are acted on; other events are skipped.
        for (Encodable event : events) {
            if (event instanceof TransportParametersExtension) {
                TransportParameters peer = ((TransportParametersExtension) event).parameters();
                // The client's initial_source_connection_id must equal the id its first Initial
                // came from, as the id manager holds it; because this callback cannot throw
                // checked exceptions, a mismatch is wrapped in IllegalStateException.
                if (!Arrays.equals(peer.initialSourceConnectionId, idManager.activeConnectionIdSet.initialId())) {
                    throw new IllegalStateException(new TransportException(ErrorCode.PROTOCOL_VIOLATION,
                            "initial_source_connection_id transport parameter does not match"));
                }
                peerTransportParameters.set(peer);
                // The client sets our send limits: its uni stream data limit goes into maxWindow,
                // bidi_remote into defaultWindow (streams we open) and bidi_local into minWindow
                // (streams it opens).
                peerMaxData = peer.initialMaxData;
                maxWindow = peer.initialMaxStreamDataUni;
                defaultWindow = peer.initialMaxStreamDataBidiRemote;
                minWindow = peer.initialMaxStreamDataBidiLocal;
                onMaxStreamsBidi(peer.initialMaxStreamsBidi);
                onMaxStreamsUni(peer.initialMaxStreamsUni);
                maxAckDelay = peer.maxAckDelay;
                idManager.activeConnectionIdLimit.set(peer.activeConnectionIdLimit);
                // The idle timeout is recomputed from our own maxIdleTimeout and the client's.
                updateTimeout(transportParameters.maxIdleTimeout, peer.maxIdleTimeout);
            }
        }
        // Added after the loop on every call, whether or not the client's parameters were among
        // the events.
        tlsHandler.serverExtensions.add(new TransportParametersExtension(version, transportParameters, Perspective.Server));
    }

    /** The client's Finished was verified: its peer id passes the gate, then HANDSHAKE_DONE. */
    @Override
    public void installAppKeys() {
        installKeys(PacketSpace.App, tlsHandler, tlsHandler.serverHello);
        updateHandshakeState(handshakeState.updateAndGet(new StateUpdater(0)));
        // With 1-RTT keys in place, the Handshake space is dropped, which stops its
        // retransmissions and ACKs.
        discardSpace(PacketSpace.Handshake);
        try {
            // The peer check runs before the connection counts as Connected; a refusal closes the
            // connection with the thrown error and skips HANDSHAKE_DONE.
            dispatcher.handshakeHandler.verifyPeer(tlsHandler.alpn, this);
        } catch (TransportException refused) {
            closeWithError(PacketSpace.App, refused);
            return;
        }
        connectionState.set(ConnectionState.Connected);
        // 0x1e is the one-byte HANDSHAKE_DONE frame; flush wakes the sender so the frame goes out
        // without waiting.
        send(PacketSpace.App, new EncodedFrame(FrameType.HandshakeDoneFrame, new byte[]{0x1e}), new ConsumerAdapter(this, 0));
        flush();
    }

    @Override
    public void onSessionTicket(tls.SessionTicket ticket) {
    }

    @Override
    public void sendInitial(tls.ServerHelloMessage message) {
        // ServerHello bytes go on the Initial crypto stream; flush wakes the sender, which cuts
        // them into CRYPTO frames.
        cryptoStates[PacketSpace.Initial.ordinal()].enqueue(message);
        flush();
    }

    @Override
    public void sendHandshake(tls.HandshakeMessage message) {
        // Later handshake messages go on the Handshake crypto stream.
        cryptoStates[PacketSpace.Handshake.ordinal()].enqueue(message);
        flush();
    }

    @Override
    public void sendZeroRtt(tls.ClientHelloMessage message) {
        cryptoStates[PacketSpace.Initial.ordinal()].enqueue(message);
        flush();
    }
}
