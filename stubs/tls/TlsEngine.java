// Stands in for agent15's TlsEngine: the base of the client and server engines, fed per encryption level.
package tls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import quic.connection.PacketSpace;
import quic.connection.Perspective;
import quic.connection.QuicVersion;
import quic.connection.TransportException;
import quic.connection.TransportParametersExtension;
import quic.connection.codec.Encodable;
import tech.kwik.agent15.TlsProtocolException;
import tech.kwik.agent15.alert.ErrorAlert;
import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension;
import tech.kwik.agent15.extension.Extension;
import tech.kwik.agent15.extension.UnknownExtension;
import tech.kwik.agent15.handshake.HandshakeMessage;

public abstract class TlsEngine {
    /** The QUIC version, to decode the peer's transport parameters. */
    public QuicVersion version = QuicVersion.V1;
    /** The ServerHello, once received (client) or sent (server). */
    public Object serverHello;
    /** The peer's end-entity certificate. */
    public X509Certificate certificate;
    /** The negotiated application protocol. */
    public String alpn;

    final HandshakeCallbacks callbacks;
    final ByteArrayOutputStream[] pending = new ByteArrayOutputStream[3];

    TlsEngine(HandshakeCallbacks callbacks) {
        this.callbacks = callbacks;
        for (int i = 0; i < pending.length; i++) {
            pending[i] = new ByteArrayOutputStream();
        }
    }

    /** Takes the next in-order bytes of the level's CRYPTO stream and handles each complete message. */
    public final void received(ByteBuffer data, PacketSpace level) throws AlertException {
        ByteArrayOutputStream buffer = pending[level.ordinal()];
        byte[] chunk = new byte[data.remaining()];
        data.get(chunk);
        buffer.write(chunk, 0, chunk.length);
        ByteBuffer all = ByteBuffer.wrap(buffer.toByteArray());
        while (all.remaining() >= 4 && all.remaining() >= 4 + (all.getInt(all.position()) & 0xffffff)) {
            int length = 4 + (all.getInt(all.position()) & 0xffffff);
            ByteBuffer message = all.slice();
            message.limit(length);
            all.position(all.position() + length);
            try {
                process(message, level);
            } catch (ErrorAlert alert) {
                // The alert's description code is passed to AlertException, whose constructor
                // drops it and keeps only the message, unlike agent15's ErrorAlert, which keeps
                // its description.
                throw new AlertException(alert.getMessage(), alert.alertDescription().value & 0xff);
            } catch (TlsProtocolException | IOException e) {
                throw new AlertException(e.getMessage(), 0);
            }
        }
        buffer.reset();
        buffer.write(all.array(), all.position(), all.remaining());
    }

    abstract void process(ByteBuffer message, PacketSpace level) throws TlsProtocolException, IOException, AlertException;

    public abstract byte[] getClientHandshakeTrafficSecret();

    public abstract byte[] getServerHandshakeTrafficSecret();

    public abstract byte[] getClientApplicationTrafficSecret();

    public abstract byte[] getServerApplicationTrafficSecret();

    /** Hands the peer's extensions to handleEvents, decoded for the QUIC side. */
    final void deliver(List<Extension> extensions, Perspective peer) {
        // Only ALPN, padding (type 21) and transport-parameter extensions become events here, and
        // any other extension the peer sent is dropped, whereas agent15 hands every received
        // extension to its status handler.
        List<Encodable> events = new ArrayList<>();
        for (Extension extension : extensions) {
            if (extension instanceof ApplicationLayerProtocolNegotiationExtension alpnExtension) {
                events.add(new AlpnExtension(alpnExtension.getProtocols().toArray(new String[0])));
            } else if (extension instanceof UnknownExtension unknown) {
                // getData() is the whole extension, type and length included
                if (unknown.getType() == 21) {
                    events.add(new PaddingFrame(unknown.getData().length - 4));
                } else if (TransportParametersExtension.isValidPacketType(unknown.getType(), version)) {
                    try {
                        events.add(TransportParametersExtension.decode(ByteBuffer.wrap(unknown.getData()), version, peer));
                    } catch (TransportException e) {
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                }
            }
        }
        callbacks.handleEvents(events.toArray(new Encodable[0]));
    }

    /** An outgoing extension in agent15's form. */
    static Extension extension(Encodable encodable) {
        return new Extension() {
            @Override
            public byte[] getBytes() {
                return encodable.encode();
            }
        };
    }

    static HandshakeMessage parse(ByteBuffer message) throws TlsProtocolException, IOException {
        return new tech.kwik.agent15.engine.TlsMessageParser().parseHandshakeMessage(message);
    }
}
