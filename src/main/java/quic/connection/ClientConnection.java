/*
 * Runs the client side of a QUIC connection. The constructor picks a receiver (its own
 * ReceiverLoop, or the one held by a ConnectionEvents hook), creates the ConnectionIdManager,
 * builds the local transport parameters and a TlsConnection that carries the transport-parameter
 * and ALPN extensions. connect derives Initial keys from the initial connection id, starts
 * reception and the sender thread, begins the TLS handshake, then blocks on closeLatch and
 * requires the Connected state. The static helpers check the peer's ALPN and transport parameters
 * and close the connection with a Handshake-space error on the first violation. Teardown either
 * stops the owned receiver and socket or unregisters from the hook.
 */
package quic.connection;

import codec.MessageCodec;
import dispatch.ConnectionEvents;
import libp2p.Connection;
import libp2p.PeerId;
import libp2p.Transport;
import app.net.EventConsumer;
import app.net.PeerTrustManager;
import registry.ConnectionIdSet;
import tls.AlpnExtension;
import tls.TlsConnection;
import util.ModeCallback;

import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

@SuppressWarnings("unused")
public final class ClientConnection extends QuicConnectionBase implements PacketWriter {

    /**
     * Protocol offered through ALPN. validateAlpn compares the peer's answer against alpn.name(),
     * and getTransport returns it.
     */
    public final Transport alpn;

    /**
     * Peer identity returned by getRemotePeerId and used as the first field of the Connection
     * built by getRemoteAddress.
     */
    public final PeerId ipVersion;

    /**
     * Returned unchanged by newStreamHandler.
     */
    public final Function mapper;

    /**
     * Stored from the constructor and returned by initialStreamWindow.
     */
    public final long idleTimeout;
    public final TlsConnection tlsHandler;

    /**
     * Created here only when there is no hook; otherwise it is the hook's shared receiver. Only a
     * self-created receiver is started in connect and stopped in finishClose.
     */
    public final ReceiverLoop receiver;

    public final ConnectionEvents connectionHook;

    /**
     * Same socket that is given to the base class. finishClose closes it only when no hook owns
     * reception.
     */
    public final DatagramSocket socket2;

    public final ConnectionIdManager connectionIdManager;

    /**
     * Single-count latch that connect waits on. onError and finishClose both count it down, and a
     * second countDown has no effect.
     */
    public final CountDownLatch closeLatch = new CountDownLatch(1);

    public final AtomicReference sessionContext = new AtomicReference<>();

    /**
     * Local parameters advertised to the peer through the TLS extension. Their maxIdleTimeout is
     * combined with the peer's value in applyTransportParameters.
     */
    public final TransportParameters transportParameters;

    /**
     * Prepares everything connect needs. With a hook, the hook's receiver field must already hold
     * a ReceiverLoop: a null fails the check below, and another type fails the cast.
     */
    public ClientConnection(
            final Transport alpn,
            final String authority,
            final PeerId ipVersion,
            final InetSocketAddress remoteAddress,
            final QuicVersion version,
            final int initialWindow,
            final int maxWindow,
            final long idleTimeout,
            final List handles,
            final PeerTrustManager peerTrustManager,
            final X509Certificate certificate,
            final PrivateKey privateKey,
            final StateCallback datagramHandler,
            final Function mapper,
            final DatagramSocket socket,
            final ConnectionEvents connectionHook ) {

        super(version, Perspective.Client, initialWindow, maxWindow, datagramHandler, socket, remoteAddress);

        this.idleTimeout = idleTimeout;
        this.alpn = alpn;
        this.ipVersion = ipVersion;
        this.mapper = mapper;
        this.connectionHook = connectionHook;
        this.socket2 = socket;
        // Without a hook this connection owns reception: two PacketHandlers, the second built with
        // an extra 0 argument, feed a private ReceiverLoop on the same socket.
        if (connectionHook == null) {
            final PacketHandler packetHandler = new PacketHandler(this);
            final PacketHandler errorHandler = new PacketHandler(this, 0);
            receiver = new ReceiverLoop(socket, packetHandler, errorHandler);
        } else {
            receiver = (ReceiverLoop) connectionHook.receiver;
        }

        // The check runs after the receiver is chosen, so a hook without a receiver fails here
        // rather than later in connect.
        Objects.requireNonNull(socket, "Socket not defined");
        Objects.requireNonNull(receiver, "Receiver not defined");

        // Created before the transport parameters because its resetToken is advertised in them.
        connectionIdManager = new ConnectionIdManager(
                password[2],
                new EventConsumer(1, this));

        {
            // Connection parameters
            transportParameters = new TransportParameters(
                    null,
                    this.version.hasVersionInformation()
                            ? new VersionInformation(
                                    QuicVersion.PREFERRED,
                                    new QuicVersion[]{QuicVersion.PREFERRED, QuicVersion.FALLBACK})
                            : null,
                    null,
                    30000,
                    initialWindow,
                    524288,
                    524288,
                    524288,
                    256,
                    5,
                    3,
                    26,
                    4,
                    1452,
                    connectionIdManager.resetToken,
                    null,
                    null,
                    true,
                    1200,
                    8);
        }

        // Wraps the parameters for the client perspective. Version information, listing PREFERRED
        // then FALLBACK, is included only when the version supports it.
        final TransportParametersExtension parameters =
                new TransportParametersExtension(this.version, transportParameters, Perspective.Client);

        // Tls Callbacks
        final Transport finalAlpn = alpn;
        // Offers exactly one ALPN name, the configured transport's. validateAlpn later checks the
        // peer's answer against the same name.
        AlpnExtension alpnCallback = AlpnExtension.forProtocol(finalAlpn.name());
        {
            // Tls Handler
            tlsHandler = new TlsConnection(
                    authority,
                    peerTrustManager,
                    handles,
                    List.of(parameters, alpnCallback),
                    new HandshakeHandler(this),
                    new HandshakeHandler(this));
            // Both HandshakeHandler instances report back to this connection. The client
            // certificate and private key reach TLS only through the provider assigned below.
            attachTls(tlsHandler);
            tlsHandler.callback = new ModeCallback(9);
            tlsHandler.certificateProvider = new ProviderFunction(certificate, 0, privateKey);
        }
    }

    /**
     * Starts the receiver (without a hook) and the sender, sends the ClientHello and waits until
     * the handshake completed; the connection is then kept alive.
     */
    public void connect(final int timeoutMillis) throws ConnectException, InterruptedException {
        // Initial keys depend only on the version and the initial connection id, so they can be
        // derived before any packet is exchanged. Own keys protect Initial packets that are sent;
        // peer keys open Initial packets that are received.
        final KeySchedule schedule = new KeySchedule(version, Perspective.Client);
        schedule.computeInitialKeys(connectionIdManager.initialConnectionId);
        clientInitialKeys.set(schedule.ownKeys[PacketSpace.Initial.ordinal()]);
        serverInitialKeys.set(schedule.peerKeys[PacketSpace.Initial.ordinal()]);
        // With a hook, the shared receiver is already running and only needs this connection
        // registered under its reset token; finishClose removes that registration.
        if (connectionHook == null) {
            receiver.thread.start();
        } else {
            connectionHook.registerConnection(this, connectionIdManager.resetToken);
        }
        senderThread.start();
        tlsHandler.version = version;
        // The call returns without waiting for the outcome; the result is awaited on closeLatch
        // below.
        tlsHandler.startHandshake();
        // Fails when the wait times out or when the latch was released without reaching Connected.
        // Example: timeoutMillis 5000 and no reply means await returns false after 5 s; if the
        // state is not Closed, onError tears down, then ConnectException is thrown.
        if (!closeLatch.await(timeoutMillis, TimeUnit.MILLISECONDS) || connectionState.get() != ConnectionState.Connected) {
            // Skips onError when a close has already completed, which avoids a second teardown.
            if (connectionState.get() != ConnectionState.Closed) {
                onError(new ConnectException("handshake timed out"));
            }
            throw new ConnectException("connection to " + remoteAddress + " failed");
        }
        // Turns on the 15-second keep-alive PING in ConnectionLoop, and only after the handshake
        // has succeeded.
        flushScheduled.set(true);
    }

    /**
     * Closes with the given error reported in the application packet space.
     */
    public static void closeApplication(final ClientConnection connection, final TransportException error) {
        connection.closeWithError(PacketSpace.App, error);
    }

    /**
     * Closes the connection unless the negotiated protocol is one of the offered ones.
     */
    public static void validateAlpn(final ClientConnection connection, final String[] protocols) {
        // Any matching name ends the check. An empty array always closes the connection.
        for (String protocol : protocols) {
            if (Objects.equals(protocol, connection.alpn.name())) {
                return;
            }
        }
        connection.closeWithError(PacketSpace.Handshake,
                new TransportException(ErrorCode.TRANSPORT_PARAMETER_ERROR, "alpn protocol parameter is invalid"));
    }

    /**
     * Validates the peer's transport parameters and applies them, or closes the connection on a violation.
     */
    public static void applyTransportParameters(final ClientConnection connection, final TransportParameters parameters) {
        // Checks run in order and the first violation wins. Every failure is reported in the
        // Handshake space and reaches closeWithError at the end; only full success returns early.
        // Example: maxUdpPayloadSize 1200, ackDelayExponent 3, maxAckDelay 25 and
        // activeConnectionIdLimit 2 pass all four bounds checks.
        PacketSpace space;
        TransportException error;
        if (parameters.maxUdpPayloadSize < 1200) {
            space = PacketSpace.Handshake;
            error = new TransportException(ErrorCode.TRANSPORT_PARAMETER_ERROR,
                    "maxUdpPayloadSize transport parameter is invalid");
        } else if (parameters.ackDelayExponent > 20) {
            space = PacketSpace.Handshake;
            error = new TransportException(ErrorCode.TRANSPORT_PARAMETER_ERROR,
                    "ackDelayExponent transport parameter is invalid");
        } else if (parameters.maxAckDelay >= 16384) {
            space = PacketSpace.Handshake;
            error = new TransportException(ErrorCode.TRANSPORT_PARAMETER_ERROR,
                    "maxAckDelay value of 2^14 or greater are invalid");
        } else if (parameters.activeConnectionIdLimit < 2) {
            space = PacketSpace.Handshake;
            error = new TransportException(ErrorCode.TRANSPORT_PARAMETER_ERROR,
                    "activeConnectionIdLimit transport parameter is invalid");
        } else {
            final byte[] initialSourceId = parameters.initialSourceConnectionId;
            // Both ids are required. If either is null, the final else reports the missing one,
            // testing initial_source first.
            if (initialSourceId != null && parameters.originalDestinationConnectionId != null) {
                final ConnectionIdSet active = connection.connectionIdManager.activeConnectionIdSet;
                // The peer's initial source id must equal the initial id of the active destination
                // set. When no set exists yet, it is compared with an empty array.
                if (!Arrays.equals(active != null ? active.initialId() : MessageCodec.EMPTY,
                        parameters.initialSourceConnectionId)) {
                    space = PacketSpace.Handshake;
                    error = new TransportException(ErrorCode.PROTOCOL_VIOLATION,
                            "initial_source_connection_id transport parameter does not match");
                } else if (!Arrays.equals(connection.connectionIdManager.originalDestinationConnectionId,
                        parameters.originalDestinationConnectionId)) {
                    space = PacketSpace.Handshake;
                    error = new TransportException(ErrorCode.PROTOCOL_VIOLATION,
                            "original_destination_connection_id transport parameter does not match");
                } else {
                    final VersionInformation versionInformation = parameters.versionInformation;
                    // Missing version information is accepted. When it is present, the chosen
                    // version must equal this connection's version.
                    if (versionInformation != null && !versionInformation.chosenVersion.equals(connection.version)) {
                        space = PacketSpace.Handshake;
                        error = new TransportException(ErrorCode.VERSION_NEGOTIATION_ERROR,
                                "Chosen version does not match packet version");
                    } else {
                        // The parameters are stored and applied only after every check above has
                        // passed.
                        connection.peerTransportParameters.set(parameters);
                        final long maxData = parameters.initialMaxData;
                        final long maxStreamDataBidiLocal = parameters.initialMaxStreamDataBidiLocal;
                        final long maxStreamDataBidiRemote = parameters.initialMaxStreamDataBidiRemote;
                        final long maxStreamDataUni = parameters.initialMaxStreamDataUni;
                        // The peer's per-stream limits are copied as follows: bidi-local becomes
                        // minWindow, bidi-remote becomes defaultWindow, and unidirectional becomes
                        // maxWindow.
                        connection.minWindow = maxStreamDataBidiLocal;
                        connection.defaultWindow = maxStreamDataBidiRemote;
                        connection.maxWindow = maxStreamDataUni;
                        // peerMaxData caps connection-level sending. FrameFactory limits STREAM
                        // data to peerMaxData minus dataSent.
                        connection.peerMaxData = maxData;
                        connection.onMaxStreamsBidi(parameters.initialMaxStreamsBidi);
                        connection.onMaxStreamsUni(parameters.initialMaxStreamsUni);
                        connection.maxAckDelay = parameters.maxAckDelay;
                        connection.connectionIdManager.peerConnectionIdLimit.set(parameters.activeConnectionIdLimit);
                        // The effective idle timeout is derived from both the local and the peer
                        // maxIdleTimeout.
                        connection.updateTimeout(connection.transportParameters.maxIdleTimeout,
                                parameters.maxIdleTimeout);
                        // The peer's stateless reset token goes on the first, lowest-ordered entry
                        // of the active set. onPacketReceived writes the server's source id into
                        // that same entry.
                        final byte[] resetToken = parameters.statelessResetToken;
                        ((ConnectionIdEntry) ((ConcurrentSkipListSet) connection.connectionIdManager
                                .activeConnectionIdSet.entries).first()).resetToken = resetToken;
                        // Any retry_source_connection_id is rejected here; a null value is the
                        // only path that returns without closing.
                        if (parameters.retrySourceConnectionId == null) {
                            return;
                        }
                        space = PacketSpace.Handshake;
                        error = new TransportException(ErrorCode.TRANSPORT_PARAMETER_ERROR,
                                "unexpected retry_source_connection_id transport parameter");
                    }
                }
            } else {
                space = PacketSpace.Handshake;
                error = initialSourceId == null
                        ? new TransportException(ErrorCode.TRANSPORT_PARAMETER_ERROR,
                        "missing initial_source_connection_id transport parameter")
                        : new TransportException(ErrorCode.TRANSPORT_PARAMETER_ERROR,
                        "missing original_destination_connection_id transport parameter");
            }
        }
        // Every failure branch above ends here.
        connection.closeWithError(space, error);
    }

    @Override
    public final PeerId getRemotePeerId() {
        return ipVersion;
    }

    @Override
    public final Function newStreamHandler() {
        return mapper;
    }

    @Override
    public final long initialStreamWindow() {
        return idleTimeout;
    }

    /**
     * Sets Closing and counts down the latch first, so a caller blocked in connect can proceed
     * while resources are released. finishClose then counts down again without effect.
     */
    @Override
    public final void onError(final Throwable options) {
        connectionState.set(ConnectionState.Closing);
        String address = remoteAddress.toString();
        String message = options.getMessage();

        closeLatch.countDown();
        releaseResources();
        finishClose();
    }

    @Override
    public final byte[] getDestinationConnectionId() {
        // Before any active set exists, the destination id is empty.
        final ConnectionIdSet currentCid = connectionIdManager.activeConnectionIdSet;
        return currentCid != null ? currentCid.currentId() : MessageCodec.EMPTY;
    }

    @Override
    public final byte[] getSourceConnectionId() {
        return connectionIdManager.connectionIds.currentId();
    }

    @Override
    public final Transport getTransport() {
        return alpn;
    }

    /**
     * Builds the Connection from the raw IP bytes (4 for IPv4, 16 for IPv6) and the port of the
     * remote address.
     */
    @Override
    public final Connection getRemoteAddress() {
        final InetSocketAddress remoteAddress = this.remoteAddress;
        return new Connection(
                ipVersion,
                remoteAddress.getAddress().getAddress(),
                remoteAddress.getPort());
    }

    /**
     * Moves the buffer's position to limit minus 16, reads the 16-byte trailing token and leaves
     * the position at the limit. It then reports whether any active entry passing EntryFilter(0)
     * holds a matching token. A payload shorter than 16 bytes gives a negative position, which
     * Buffer rejects with an exception.
     */
    @Override
    public final boolean checkIdleDrain(final ByteBuffer payload) {
        // The last 16 bytes of the datagram carry the token to look up
        final byte[] token = new byte[16];
        ((Buffer) payload).position(payload.limit() - 16);
        payload.get(token);

        return ((ConcurrentSkipListSet) connectionIdManager.activeConnectionIdSet.entries).stream()
                .filter(new EntryFilter(0))
                .anyMatch(new TokenMatcher(0, token));
    }

    @Override
    public final void closeWithError(final PacketSpace packetSpace, final TransportException error) {
        super.closeWithError(packetSpace, error);
    }

    @Override
    public final void onHandshakeDone() {
        // Advances the handshake state atomically through StateUpdater(0). Any result other than
        // Confirmed is treated as an illegal transition.
        final HandshakeState state = (HandshakeState) handshakeState.updateAndGet(new StateUpdater(0));
        if (state != HandshakeState.Confirmed) {
            throw new IllegalStateException("Handshake state cannot be set to Confirmed");
        }
        updateHandshakeState(state);

        // Once the handshake is confirmed, the Handshake space is discarded and both Initial and
        // Handshake keys are dropped.
        discardSpace(PacketSpace.Handshake);

        initialKeys.set(null);
        handshakeKeys.set(null);
    }

    @Override
    public final void onPacketReceived(
            final long packetNumber,
            final ParsedPacket frames) throws TransportException {
        // Dispatches on the parsed packet's state ordinal. Ordinal 0 checks the version and adopts
        // the server's source id; 1 only handles frames; 2 first passes the header's destination
        // id to onResetToken. Any other ordinal is ignored.
        switch (frames.getState().ordinal()) {
            case 0 -> {
                if (!frames.getHeader().version.equals(version)) {
                    throw new TransportException(
                            ErrorCode.VERSION_NEGOTIATION_ERROR, "Versions are different " + frames.getHeader().version);
                }

                {
                    // The server's source id replaces the id of the first active entry before the
                    // frames are handled, so later packets are addressed to it.
                    final byte[] source = ((ParsedInitialPacket) frames).header.sourceConnectionId;
                    ((ConnectionIdEntry) ((ConcurrentSkipListSet) connectionIdManager.activeConnectionIdSet.entries)
                            .first()).id = source;
                }

                handleFrames(packetNumber, frames);
            }
            case 1 ->
                    handleFrames(packetNumber, frames);
            case 2 -> {
                final byte[] payload =
                        frames.getHeader().destinationConnectionId;
                connectionIdManager.onResetToken(payload);
                handleFrames(packetNumber, frames);
            }
        }
    }

    @Override
    public final void handleNewConnectionId(NewConnectionIdFrame frame) {
        connectionIdManager.onNewConnectionId(frame);
    }

    @Override
    public final void handleFrame(
            final RetireConnectionIdFrame frame,
            final ParsedPacket spaceHeader) {
        // The retire frame is checked against the destination id that the carrying packet arrived
        // on.
        connectionIdManager.onRetireConnectionId(frame, spaceHeader.getHeader().destinationConnectionId);
    }

    @Override
    public final int getConnectionIdLength() {
        return connectionIdManager.connectionIdLength;
    }

    /**
     * Runs after the base teardown and releases connect. For an owned receiver, the closing flag
     * is set before the interrupt so the loop exits instead of resuming, then the socket is
     * closed.
     */
    @Override
    public final void finishClose() {
        super.finishClose();
        closeLatch.countDown();

        if (connectionHook == null) {
            // Terminate processing thread
            {
                receiver.closing = true;
                receiver.thread.interrupt();
            }

            // Close Socket
            {
                socket2.close();
            }
        } else {
            final byte[] resetToken = connectionIdManager.resetToken;
            // Unregisters from the hook under two keys: the full reset token and its first 4
            // bytes. Arrays.copyOf pads with zeros if the token is shorter than 4.
            final byte[] copy = Arrays.copyOf(resetToken, 4);
            connectionHook.unregister(this, resetToken);
            connectionHook.unregister(this, copy);
        }
    }
}
