// Stands in for agent15's TlsServerEngine, built from its messages, TranscriptHash and TlsState, and asking for the client's certificate.
package tls;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.X509TrustManager;

import quic.connection.HandshakeErrorSupplier;
import quic.connection.PacketSpace;
import quic.connection.Perspective;
import quic.connection.codec.Encodable;
import tech.kwik.agent15.TlsConstants.CipherSuite;
import tech.kwik.agent15.TlsConstants.HandshakeType;
import tech.kwik.agent15.TlsConstants.NamedGroup;
import tech.kwik.agent15.TlsProtocolException;
import tech.kwik.agent15.engine.impl.TlsEngineImpl;
import tech.kwik.agent15.engine.impl.TlsState;
import tech.kwik.agent15.engine.impl.TranscriptHash;
import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension;
import tech.kwik.agent15.extension.Extension;
import tech.kwik.agent15.extension.KeyShareExtension;
import tech.kwik.agent15.extension.SignatureAlgorithmsExtension;
import tech.kwik.agent15.extension.SupportedGroupsExtension;
import tech.kwik.agent15.extension.SupportedVersionsExtension;
import tech.kwik.agent15.handshake.CertificateMessage;
import tech.kwik.agent15.handshake.CertificateRequestMessage;
import tech.kwik.agent15.handshake.CertificateVerifyMessage;
import tech.kwik.agent15.handshake.ClientHello;
import tech.kwik.agent15.handshake.EncryptedExtensions;
import tech.kwik.agent15.handshake.FinishedMessage;
import tech.kwik.agent15.handshake.HandshakeMessage;
import tech.kwik.agent15.handshake.ServerHello;

public final class TlsServerConnection extends TlsEngine {
    /** Extensions for EncryptedExtensions (the server's transport parameters), added by handleEvents at the latest. */
    public final List<Encodable> serverExtensions = new ArrayList<>();

    final X509Certificate ownCertificate;
    final PrivateKey ownKey;
    final X509TrustManager trustManager;
    final List<String> protocols;
    TranscriptHash transcript;
    TlsState state;
    int hashLength;
    X509Certificate clientCertificate;
    // the message expected next: client_hello, certificate, certificate_verify, finished, or null when done
    HandshakeType expected = HandshakeType.client_hello;

    public TlsServerConnection(X509Certificate certificate, PrivateKey privateKey, X509TrustManager trustManager,
                               List<String> protocols, HandshakeCallbacks callbacks) {
        super(callbacks);
        this.ownCertificate = certificate;
        this.ownKey = privateKey;
        this.trustManager = trustManager;
        this.protocols = protocols;
    }

    @Override
    void process(ByteBuffer bytes, PacketSpace level) throws TlsProtocolException, IOException, AlertException {
        // an empty certificate list (header, context, zero list length) is a client without certificate
        if (expected == HandshakeType.certificate && bytes.get(0) == HandshakeType.certificate.value
                && bytes.remaining() == 8 + (bytes.get(4) & 0xff)) {
            // This stub always demands a client certificate: a Certificate whose list is empty is
            // 8 bytes plus the context length (8 for an empty context), and it ends the handshake
            // before any parsing.
            throw new AlertException("client certificate required", 9);
        }
        HandshakeMessage message = parse(bytes);
        PacketSpace expectedLevel = expected == HandshakeType.client_hello ? PacketSpace.Initial : PacketSpace.Handshake;
        if (message.getType() != expected || level != expectedLevel) {
            throw new AlertException("unexpected " + message.getType() + " at " + level, 1);
        }
        if (message instanceof ClientHello clientHello) {
            onClientHello(clientHello);
        } else if (message instanceof CertificateMessage certificateMessage) {
            List<X509Certificate> chain = certificateMessage.getCertificateChain();
            try {
                trustManager.checkClientTrusted(chain.toArray(new X509Certificate[0]), "UNKNOWN");
            } catch (CertificateException e) {
                throw new AlertException(e.getMessage(), 2);
            }
            clientCertificate = chain.get(0);
            transcript.recordClient(message);
            expected = HandshakeType.certificate_verify;
        } else if (message instanceof CertificateVerifyMessage verify) {
            boolean valid;
            try {
                Signature signature = signature(verify.getSignatureScheme().name());
                signature.initVerify(clientCertificate.getPublicKey());
                signature.update(signedContent("TLS 1.3, client CertificateVerify", transcript.getClientHash(HandshakeType.certificate)));
                valid = signature.verify(verify.getSignature());
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                valid = false;
            }
            if (!valid) {
                throw new AlertException("client CertificateVerify does not verify", 5);
            }
            transcript.recordClient(message);
            expected = HandshakeType.finished;
        } else {
            byte[] verifyData = finishedData(state.getClientHandshakeTrafficSecret(), transcript.getClientHash(HandshakeType.certificate_verify));
            if (!MessageDigest.isEqual(verifyData, ((FinishedMessage) message).getVerifyData())) {
                throw new AlertException("client Finished does not verify", 5);
            }
            transcript.recordClient(message);
            certificate = clientCertificate;
            expected = null;
            callbacks.installAppKeys();
        }
    }

    void onClientHello(ClientHello clientHello) throws TlsProtocolException, IOException, AlertException {
        KeyShareExtension keyShare = null;
        SignatureAlgorithmsExtension signatures = null;
        SupportedGroupsExtension groups = null;
        List<String> offered = List.of();
        boolean tls13 = false;
        // A pre_shared_key offer is ignored, so every handshake here is a full one with no
        // resumption.
        for (Extension e : clientHello.getExtensions()) {
            if (e instanceof KeyShareExtension k) {
                keyShare = k;
            } else if (e instanceof SignatureAlgorithmsExtension s) {
                signatures = s;
            } else if (e instanceof SupportedGroupsExtension g) {
                groups = g;
            } else if (e instanceof SupportedVersionsExtension v) {
                tls13 = v.getTlsVersion() == 0x0304;
            } else if (e instanceof ApplicationLayerProtocolNegotiationExtension a) {
                offered = a.getProtocols();
            }
        }
        if (!tls13) {
            throw new AlertException("TLS 1.3 not offered", 70);
        }
        CipherSuite cipher = SupportedItems.items.stream().filter(clientHello.getCipherSuites()::contains)
                .findFirst().orElseThrow(() -> new AlertException("no supported cipher suite", 3));
        if (keyShare == null) {
            throw (AlertException) new HandshakeErrorSupplier(0).get();
        } else if (signatures == null) {
            throw (AlertException) new HandshakeErrorSupplier(5).get();
        } else if (groups == null) {
            throw (AlertException) new HandshakeErrorSupplier(6).get();
        }
        // Only a secp256r1 or x25519 share is accepted and no HelloRetryRequest is ever sent, so a
        // client that offered shares only for other groups fails here, though RFC 8446 lets a
        // server ask it to retry.
        KeyShareExtension.KeyShareEntry peerShare = keyShare.getKeyShareEntries().stream()
                .filter(s -> s.getNamedGroup() == NamedGroup.secp256r1 || s.getNamedGroup() == NamedGroup.x25519)
                .findFirst().orElse(null);
        if (peerShare == null) {
            throw (AlertException) new HandshakeErrorSupplier(4).get();
        }
        // the signature scheme that suits this certificate's algorithm
        String algorithm = ownCertificate.getSigAlgName().toLowerCase();
        SignatureScheme scheme = null;
        // Only this enum's three schemes are possible, matched to the certificate's algorithm
        // name: SHA256withECDSA can only pick ecdsa_secp256r1_sha256, while SHA256withRSA picks
        // rsa_pss_rsae_sha256 if the client offered it, else rsa_pss_rsae_sha384.
        for (SignatureScheme s : SignatureScheme.values()) {
            if (signatures.getSignatureAlgorithms().contains(s.toAgent15())
                    && algorithm.contains(s == SignatureScheme.ecdsa_secp256r1_sha256 ? "withecdsa" : "withrsa")) {
                scheme = s;
                break;
            }
        }
        if (scheme == null) {
            throw (AlertException) new HandshakeErrorSupplier(2).get();
        }
        alpn = protocols.stream().filter(offered::contains).findFirst()
                .orElseThrow(() -> new AlertException("no application protocol in common", 7));

        hashLength = TlsEngineImpl.hashLength(cipher);
        transcript = new TranscriptHash(hashLength);
        state = new TlsState(transcript, TlsEngineImpl.keyLength(cipher), hashLength);
        transcript.record(clientHello);
        KeyPair ownShare;
        try {
            KeyPairGenerator generator;
            if (peerShare.getNamedGroup() == NamedGroup.secp256r1) {
                generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"), CryptoSupport.random);
            } else {
                generator = KeyPairGenerator.getInstance("X25519");
                generator.initialize(255, CryptoSupport.random);
            }
            ownShare = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new AlertException(e.getMessage(), 0);
        }
        state.setOwnKey(ownShare.getPrivate());
        state.computeEarlyTrafficSecret();
        ServerHello hello = new ServerHello(cipher, List.of(new SupportedVersionsExtension(HandshakeType.server_hello),
                new KeyShareExtension(ownShare.getPublic(), peerShare.getNamedGroup(), HandshakeType.server_hello)));
        transcript.record(hello);
        state.setPeerKey(peerShare.getKey());
        state.computeSharedSecret();
        state.computeHandshakeSecrets();
        serverHello = hello;
        callbacks.sendInitial(new ServerHelloMessage(hello.getBytes()));
        callbacks.installHandshakeKeys();
        deliver(clientHello.getExtensions(), Perspective.Client);

        List<Extension> extensions = new ArrayList<>();
        extensions.add(new ApplicationLayerProtocolNegotiationExtension(alpn));
        for (Encodable e : serverExtensions) {
            extensions.add(extension(e));
        }
        EncryptedExtensions encryptedExtensions = new EncryptedExtensions(extensions);
        transcript.record(encryptedExtensions);
        send(encryptedExtensions);
        // A CertificateRequest goes out in every handshake, and with the empty-list check in
        // process a client must always authenticate.
        CertificateRequestMessage request = new CertificateRequestMessage(new SignatureAlgorithmsExtension(
                SignatureScheme.ecdsa_secp256r1_sha256.toAgent15(), SignatureScheme.rsa_pss_rsae_sha256.toAgent15(),
                SignatureScheme.rsa_pss_rsae_sha384.toAgent15()));
        transcript.record(request);
        send(request);
        CertificateMessage certificateMessage = new CertificateMessage(ownCertificate);
        transcript.recordServer(certificateMessage);
        send(certificateMessage);
        byte[] signed;
        try {
            Signature signature = signature(scheme.name());
            signature.initSign(ownKey);
            signature.update(signedContent("TLS 1.3, server CertificateVerify", transcript.getServerHash(HandshakeType.certificate)));
            signed = signature.sign();
        } catch (GeneralSecurityException e) {
            throw new AlertException(e.getMessage(), 0);
        }
        CertificateVerifyMessage verify = new CertificateVerifyMessage(scheme.toAgent15(), signed);
        transcript.recordServer(verify);
        send(verify);
        FinishedMessage finished = new FinishedMessage(finishedData(state.getServerHandshakeTrafficSecret(),
                transcript.getServerHash(HandshakeType.certificate_verify)));
        transcript.recordServer(finished);
        send(finished);
        state.computeApplicationSecrets();
        expected = HandshakeType.certificate;
    }

    void send(HandshakeMessage message) {
        callbacks.sendHandshake(new tls.HandshakeMessage(message.getBytes()));
    }

    static Signature signature(String scheme) throws GeneralSecurityException {
        if (scheme.equals("ecdsa_secp256r1_sha256")) {
            return Signature.getInstance("SHA256withECDSA");
        }
        int bits = scheme.endsWith("384") ? 384 : 256;
        Signature signature = Signature.getInstance("RSASSA-PSS");
        signature.setParameter(new java.security.spec.PSSParameterSpec("SHA-" + bits, "MGF1",
                new java.security.spec.MGF1ParameterSpec("SHA-" + bits), bits / 8, 1));
        return signature;
    }

    /** RFC 8446 4.4.3: 64 spaces, the context string, a zero byte, the transcript hash. */
    static byte[] signedContent(String context, byte[] hash) {
        ByteBuffer content = ByteBuffer.allocate(64 + context.length() + 1 + hash.length);
        content.put(" ".repeat(64).getBytes(StandardCharsets.US_ASCII)).put(context.getBytes(StandardCharsets.US_ASCII))
                .put((byte) 0).put(hash);
        return content.array();
    }

    byte[] finishedData(byte[] trafficSecret, byte[] hash) throws AlertException {
        byte[] finishedKey = state.hkdfExpandLabel(trafficSecret, "finished", "", (short) hashLength);
        try {
            // Any hash length other than 32 is taken as SHA-384, which holds only because
            // SupportedItems lists just the SHA-256 and SHA-384 suites.
            String algorithm = hashLength == 32 ? "HmacSHA256" : "HmacSHA384";
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(finishedKey, algorithm));
            return mac.doFinal(hash);
        } catch (GeneralSecurityException e) {
            throw new AlertException(e.getMessage(), 0);
        }
    }

    @Override
    public byte[] getClientHandshakeTrafficSecret() {
        return state.getClientHandshakeTrafficSecret();
    }

    @Override
    public byte[] getServerHandshakeTrafficSecret() {
        return state.getServerHandshakeTrafficSecret();
    }

    @Override
    public byte[] getClientApplicationTrafficSecret() {
        return state.getClientApplicationTrafficSecret();
    }

    @Override
    public byte[] getServerApplicationTrafficSecret() {
        return state.getServerApplicationTrafficSecret();
    }
}
