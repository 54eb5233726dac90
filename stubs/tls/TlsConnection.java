// Stands in for agent15's TlsClientEngine: the client engine, handing on to agent15's TlsClientEngineImpl.
package tls;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import keys.KeyIdentity;
import quic.connection.PacketSpace;
import quic.connection.Perspective;
import quic.connection.codec.Encodable;
import tech.kwik.agent15.NewSessionTicket;
import tech.kwik.agent15.ProtectionKeysType;
import tech.kwik.agent15.TlsConstants.CipherSuite;
import tech.kwik.agent15.TlsProtocolException;
import tech.kwik.agent15.engine.CertificateWithPrivateKey;
import tech.kwik.agent15.engine.ClientMessageSender;
import tech.kwik.agent15.engine.TlsStatusEventHandler;
import tech.kwik.agent15.engine.impl.TlsClientEngineImpl;
import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension;
import tech.kwik.agent15.extension.Extension;
import tech.kwik.agent15.handshake.CertificateMessage;
import tech.kwik.agent15.handshake.CertificateVerifyMessage;
import tech.kwik.agent15.handshake.ClientHello;
import tech.kwik.agent15.handshake.FinishedMessage;
import tech.kwik.agent15.handshake.ServerHello;

public final class TlsConnection extends TlsEngine implements ClientMessageSender, TlsStatusEventHandler {
    /** Checks the server name against the certificate; null accepts any. */
    public HostVerifier callback;
    /** X500Principal[] -> KeyIdentity: the client certificate when the server asks for one. */
    public Function certificateProvider;

    final HandshakeCallbacks messageSender;
    final TlsClientEngineImpl engine;

    public TlsConnection(String serverName, X509TrustManager trustManager, List handles, List extensions,
                         HandshakeCallbacks statusHandler, HandshakeCallbacks messageSender) {
        super(statusHandler);
        this.messageSender = messageSender;
        engine = new TlsClientEngineImpl(this, this);
        engine.setServerName(serverName);
        engine.setTrustManager(trustManager);
        List<CipherSuite> suites = new ArrayList<>();
        for (Object handle : handles) {
            suites.add(CipherSuite.valueOf(handle.toString()));
        }
        engine.addSupportedCiphers(suites.isEmpty() ? List.of(CipherSuite.TLS_AES_128_GCM_SHA256) : suites);
        for (Object e : extensions) {
            engine.add(e instanceof AlpnExtension a
                    ? new ApplicationLayerProtocolNegotiationExtension(List.of(a.protocols))
                    : extension((Encodable) e));
        }
        // With callback null, any server name passes, while agent15's engine checks names with its
        // DefaultHostnameVerifier when no verifier is set.
        engine.setHostnameVerifier((host, cert) -> callback == null || callback.verify(host, cert));
        engine.setClientCertificateCallback(this::clientCertificate);
    }

    CertificateWithPrivateKey clientCertificate(List<X500Principal> authorities) {
        KeyIdentity identity = certificateProvider == null ? null
                : (KeyIdentity) certificateProvider.apply(authorities.toArray(new X500Principal[0]));
        return identity == null ? null : new CertificateWithPrivateKey(identity.certificate, identity.privateKey);
    }

    /** Builds the ClientHello and emits it through sendZeroRtt. */
    public void startHandshake() {
        try {
            engine.startHandshake();
        } catch (IOException e) {
            // agent15's startHandshake declares IOException; here that failure comes out
            // unchecked, wrapped in this IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    void process(ByteBuffer message, PacketSpace level) throws TlsProtocolException, IOException {
        ProtectionKeysType keys = level == PacketSpace.Initial ? ProtectionKeysType.None
                : level == PacketSpace.Handshake ? ProtectionKeysType.Handshake : ProtectionKeysType.Application;
        var parsed = parse(message);
        if (parsed instanceof ServerHello) {
            serverHello = parsed;
        }
        engine.received(parsed, keys);
        if (parsed instanceof CertificateMessage c) {
            certificate = c.getEndEntityCertificate();
        }
    }

    @Override
    public byte[] getClientHandshakeTrafficSecret() {
        return engine.getClientHandshakeTrafficSecret();
    }

    @Override
    public byte[] getServerHandshakeTrafficSecret() {
        return engine.getServerHandshakeTrafficSecret();
    }

    @Override
    public byte[] getClientApplicationTrafficSecret() {
        return engine.getClientApplicationTrafficSecret();
    }

    @Override
    public byte[] getServerApplicationTrafficSecret() {
        return engine.getServerApplicationTrafficSecret();
    }

    // agent15's message sender
    @Override
    public void send(ClientHello clientHello) {
        messageSender.sendZeroRtt(new ClientHelloMessage(clientHello.getBytes()));
    }

    @Override
    public void send(FinishedMessage finished) {
        messageSender.sendHandshake(new HandshakeMessage(finished.getBytes()));
    }

    @Override
    public void send(CertificateMessage certificateMessage) {
        messageSender.sendHandshake(new HandshakeMessage(certificateMessage.getBytes()));
    }

    @Override
    public void send(CertificateVerifyMessage certificateVerify) {
        messageSender.sendHandshake(new HandshakeMessage(certificateVerify.getBytes()));
    }

    // agent15's status events
    @Override
    public void earlySecretsKnown() {
    }

    @Override
    public void handshakeSecretsKnown() {
        callbacks.installHandshakeKeys();
    }

    @Override
    public void handshakeFinished() {
        callbacks.installAppKeys();
    }

    @Override
    public void newSessionTicketReceived(NewSessionTicket ticket) {
        callbacks.onSessionTicket(new SessionTicket(ticket));
    }

    @Override
    public void extensionsReceived(List<Extension> extensions) {
        for (Extension e : extensions) {
            if (e instanceof ApplicationLayerProtocolNegotiationExtension a && !a.getProtocols().isEmpty()) {
                alpn = a.getProtocols().get(0);
            }
        }
        deliver(extensions, Perspective.Server);
    }

    @Override
    public boolean isEarlyDataAccepted() {
        return false;
    }
}
