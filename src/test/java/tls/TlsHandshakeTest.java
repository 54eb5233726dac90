/*
 * Runs a TLS client engine and a server engine against each other in memory, with Peer objects as
 * their callbacks. Each Peer records the handshake messages its engine sends, keyed by packet
 * space, and flushTo delivers them to the other engine in two pieces to test reassembly. The tests
 * step the handshake by hand, flushing client to server, server to client, then client to server
 * again, so each flight is delivered in turn. A second test checks host matching on a freshly
 * created peer certificate.
 */
package tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.net.PeerTrustManager;
import app.peer.Credentials;
import app.security.CertificateMatcher;
import keys.KeyIdentity;
import libp2p.PeerId;
import quic.connection.PacketSpace;
import quic.connection.TransportParameters;
import quic.connection.Perspective;
import quic.connection.QuicVersion;
import quic.connection.TransportParametersExtension;
import quic.connection.codec.Encodable;

/** The client and server engines meet in memory: the server asks for the client's certificate. */
public class TlsHandshakeTest {

    /** Records what an engine emits, per level. */
    static final class Peer implements HandshakeCallbacks {
        /**
         * Each entry is a pair: the PacketSpace the message goes in, then the message's bytes.
         */
        final List<Object[]> out = new ArrayList<>();
        /**
         * Set once the engine installs application keys, which shows the handshake completed on
         * that side.
         */
        boolean appKeys;
        /**
         * Set only on the server side, so handleEvents knows which side it serves.
         */
        TlsServerConnection server;

        public void installHandshakeKeys() {
        }

        public void onSessionTicket(SessionTicket newKeys) {
        }

        public void installAppKeys() {
            appKeys = true;
        }

        /**
         * On the server side this adds the server's transport parameters extension to the engine's
         * server extensions; on the client side it does nothing.
         */
        public void handleEvents(Encodable[] e) {
            if (server != null) {
                server.serverExtensions.add(parameters(Perspective.Server));
            }
        }

        public void sendInitial(ServerHelloMessage m) {
            out.add(new Object[]{PacketSpace.Initial, m.getBytes()});
        }

        public void sendHandshake(HandshakeMessage m) {
            out.add(new Object[]{PacketSpace.Handshake, m.getBytes()});
        }

        public void sendZeroRtt(ClientHelloMessage m) {
            // Recorded under the Initial space, just as a ServerHello is.
            out.add(new Object[]{PacketSpace.Initial, m.getBytes()});
        }

        /** Hands everything sent so far to the other engine, split in two pieces to test the buffering. */
        void flushTo(TlsEngine other) throws AlertException {
            // Copied before clearing, so anything recorded during delivery waits for the next
            // flush instead of being iterated now.
            List<Object[]> sent = new ArrayList<>(out);
            out.clear();
            for (Object[] m : sent) {
                byte[] bytes = (byte[]) m[1];
                // Every message must be at least 3 bytes long, or the second wrap gets a negative
                // length and throws IndexOutOfBoundsException.
                other.received(ByteBuffer.wrap(bytes, 0, 3), (PacketSpace) m[0]);
                other.received(ByteBuffer.wrap(bytes, 3, bytes.length - 3), (PacketSpace) m[0]);
            }
        }
    }

    /**
     * Each side is passed to its engine as the callbacks; the client takes the same object twice.
     */
    final Peer clientSide = new Peer();
    final Peer serverSide = new Peer();

    /**
     * Both sides get the same parameters except the single byte set to the perspective's ordinal,
     * so the two sides send parameters that differ.
     */
    static TransportParametersExtension parameters(Perspective perspective) {
        return new TransportParametersExtension(QuicVersion.V1, new TransportParameters(new byte[8], null, null, 30000,
                1000, 524288, 524288, 524288, 256, 5, 3, 26, 4, 1452, new byte[]{(byte) perspective.ordinal()},
                null, null, true, 1200, 8), perspective);
    }

    /**
     * The provider dereferences own only when it is called, so passing null works if the provider
     * is replaced before the handshake starts, as the first test does.
     */
    TlsConnection client(Credentials own, PeerId expected) {
        TlsConnection client = new TlsConnection("localhost", new PeerTrustManager(expected), List.of(),
                List.of(parameters(Perspective.Client), AlpnExtension.forProtocol("libp2p")), clientSide, clientSide);
        client.certificateProvider = issuers -> new KeyIdentity(own.certificate, own.privateKey);
        return client;
    }

    TlsServerConnection server(Credentials own) {
        // The server accepts "lite" or "libp2p" as ALPN protocols and is kept on serverSide so
        // handleEvents can add its transport parameters.
        serverSide.server = new TlsServerConnection(own.certificate, own.privateKey, new PeerTrustManager(),
                List.of("lite", "libp2p"), serverSide);
        return serverSide.server;
    }

    @Test
    public void serverRefusesClientWithoutCertificate() throws Exception {
        Credentials serverId = Credentials.create(Credentials.generateKeyPair());
        TlsConnection client = client(null, serverId.peerId());
        client.certificateProvider = issuers -> null;
        TlsServerConnection server = server(serverId);
        client.startHandshake();
        clientSide.flushTo(server);
        serverSide.flushTo(client);
        // The client's second flight carries no certificate, so the server rejects it while the
        // message is being delivered, and that alert reaches the test through flushTo.
        AlertException e = assertThrows(AlertException.class, () -> clientSide.flushTo(server));
        assertEquals("client certificate required", e.getMessage());
        // The rejected handshake must never give the server application keys.
        assertTrue(!serverSide.appKeys);
    }

    /** A libp2p certificate names no host: no alternative names and a subject without a common name. */
    @Test
    public void certificateWithoutNamesMatchesNoHost() throws Exception {
        // A certificate freshly created from a new key pair, checked against a host name it does
        // not carry.
        Credentials own = Credentials.create(Credentials.generateKeyPair());
        assertFalse(new CertificateMatcher().verify("localhost", own.certificate));
    }
}
