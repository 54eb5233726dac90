/*
 * Bridges TLS handshake callbacks to a client connection: it installs handshake and application
 * keys once the TLS engine holds a server hello, advances the shared handshakeState through
 * updateAndGet, applies transport parameters and ALPN from handshake extensions, and queues
 * outgoing handshake messages before flushing. The single connection field is either a
 * ClientConnection or a map of pipeline handlers keyed by ALPN, and each method casts it to the
 * form it needs, so calling a method on a handler built with the other constructor fails with
 * ClassCastException. verifyPeer is the only method using the map form.
 */
package quic.connection;

import app.net.PipelineHandlers;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import libp2p.PeerId;
import app.peer.CertificateUtil;
import tls.AlpnExtension;
import tls.TlsEngine;

public final class HandshakeHandler
        implements tls.HandshakeCallbacks
{
    public final Object connection;

    /**
     * Starts with an empty map; verifyPeer needs an entry for the negotiated ALPN before it is
     * called.
     */
    public HandshakeHandler()
    {
        this.connection = new java.util.HashMap();
    }

    public HandshakeHandler(ClientConnection clientConnection)
    {
        this.connection = clientConnection;
    }

    @Override
    public final void onReset()
    {
    }

    @Override
    public final void installHandshakeKeys()
    {
        ClientConnection cc = (ClientConnection) this.connection;
        TlsEngine hs = cc.tlsHandler;
        // Keys are derived from the server hello, so both key installs refuse to run before one is
        // stored.
        if (hs.serverHello == null)
        {
            throw new IllegalStateException("No (valid) server hello received yet");
        }
        else
        {
            cc.installKeys(PacketSpace.Handshake, hs, hs.serverHello);
            // The state update must land on HasHandshakeKeys. Any other result aborts before
            // updateHandshakeState runs.
            if (cc.handshakeState.updateAndGet(new StateUpdater(2)) != quic.connection.HandshakeState.HasHandshakeKeys)
            {
                throw new IllegalStateException("Handshake state cannot be set to HasHandshakeKeys");
            }

            cc.updateHandshakeState(quic.connection.HandshakeState.HasHandshakeKeys);
            return;
        }
    }

    @Override
    public final void onSessionTicket(tls.SessionTicket newKeys)
    {
        ClientConnection cc = (ClientConnection) this.connection;
        AtomicReference crRef = cc.sessionContext;
        // Peer transport parameters must be set by now; a null value makes the field reads below
        // throw NullPointerException.
        TransportParameters pc = (TransportParameters) cc.peerTransportParameters.get();
        // Copies every transport parameter from the current context, replaces only the keys, and
        // publishes the result through sessionContext.
        ConnectionContext ticketContext = new ConnectionContext(
                newKeys, pc.maxIdleTimeout, pc.maxUdpPayloadSize, pc.initialMaxData,
                pc.initialMaxStreamDataBidiLocal, pc.initialMaxStreamDataBidiRemote,
                pc.initialMaxStreamDataUni, pc.initialMaxStreamsBidi, pc.initialMaxStreamsUni,
                pc.disableMigration, pc.activeConnectionIdLimit
        );
        crRef.set(ticketContext);
    }

    @Override
    public final void installAppKeys()
    {
        ClientConnection cc = (ClientConnection) this.connection;
        // The Initial space and keys are dropped before the server hello check, so a throw below
        // still leaves them cleared.
        cc.discardSpace(PacketSpace.Initial);
        cc.readKeys.set(null);
        cc.writeKeys.set(null);
        TlsEngine hs = cc.tlsHandler;
        if (hs.serverHello == null)
        {
            throw new IllegalStateException("No (valid) server hello received yet");
        }
        else
        {
            cc.installKeys(PacketSpace.App, hs, hs.serverHello);
            // StateUpdater(1) must land on HasAppKeys; otherwise nothing below runs and the
            // connection never reaches Connected.
            if (cc.handshakeState.updateAndGet(new StateUpdater(1)) != quic.connection.HandshakeState.HasAppKeys)
            {
                throw new IllegalStateException("Handshake state cannot be set to HasAppKeys");
            }
            else
            {
                cc.updateHandshakeState(quic.connection.HandshakeState.HasAppKeys);
                cc.connectionState.set(ConnectionState.Connected);
                // Done last, after the keys, the handshake state and Connected are all in place.
                cc.closeLatch.countDown();
                return;
            }
        }
    }

    @Override
    public final void handleEvents(quic.connection.codec.Encodable[] events)
    {
        for (quic.connection.codec.Encodable e: events)
        {
            // Padding is skipped; transport parameters and ALPN are applied to the connection, and
            // other events are only turned into strings.
            if (!(e instanceof tls.PaddingFrame))
            {
                if (e instanceof TransportParametersExtension)
                {
                    TransportParametersExtension tpParams = (TransportParametersExtension) e;
                    ClientConnection.applyTransportParameters((ClientConnection) this.connection, tpParams.parameters());
                }
                else if (e instanceof AlpnExtension)
                {
                    AlpnExtension alpnFrame = (AlpnExtension) e;
                    ClientConnection.validateAlpn((ClientConnection) this.connection, alpnFrame.protocols);
                }
                else
                {
                    e.toString();
                }
            }
        }
    }

    public final void sendInitial(tls.ServerHelloMessage message)
    {
        ClientConnection cc = (ClientConnection) this.connection;
        // Queued on packetSpaces[1] and flushed at once, as are handshake and one-RTT messages.
        cc.packetSpaces[1].enqueue(message);
        cc.flush();
    }

    public final void sendHandshake(tls.HandshakeMessage message)
    {
        ClientConnection cc = (ClientConnection) this.connection;
        cc.packetSpaces[1].enqueue(message);
        cc.flush();
    }

    public final void sendZeroRtt(tls.ClientHelloMessage message)
    {
        ClientConnection cc = (ClientConnection) this.connection;
        cc.packetSpaces[0].enqueue(message);
        cc.flush();
        // Handshaking is set only after the flush returns; a flush that throws leaves the state
        // unchanged.
        cc.connectionState.set(ConnectionState.Handshaking);
    }

    public final void sendOneRtt(tls.OneRttMessage message)
    {
        ClientConnection cc = (ClientConnection) this.connection;
        cc.packetSpaces[1].enqueue(message);
        cc.flush();
    }

    public final void verifyPeer(String alpn, ActiveConnection conn) throws TransportException
    {
        Map<String, PipelineHandlers> map = (Map<String, PipelineHandlers>) this.connection;
        PipelineHandlers handlers = map.get(alpn);
        // No handlers for this ALPN throws NullPointerException before any certificate work.
        java.util.Objects.requireNonNull(handlers);
        PeerId peerId;
        try
        {
            X509Certificate cert = conn.tlsHandler.certificate;
            java.util.Objects.requireNonNull(cert);
            // Any failure here, including a null certificate, turns into a CRYPTO_ERROR
            // TransportException carrying the original message.
            peerId = CertificateUtil.extractPeerId(cert);
        }
        catch (Throwable t)
        {
            throw new TransportException(ErrorCode.CRYPTO_ERROR, t.getMessage());
        }
        // Stored before the gate check, so a gated peer's id is still recorded on the connection.
        conn.peerId = peerId;
        // A true result from the gate rejects the peer with code 201.
        if ((Boolean) handlers.gate.apply(peerId))
        {
            throw new TransportException(201, "Peer is gated " + peerId);
        }
        try
        {
            // Failures of the consumer are swallowed and never reject the peer.
            handlers.consumer.accept(conn.getRemoteAddress());
        }
        catch (Throwable ignored)
        {
        }
    }
}
