/*
 * Creates the node's TLS identity: a fresh P-256 certificate key on each call, bound to the
 * long-lived Ed25519 host key by the host key's signature in a libp2p extension. The certificate
 * is self-signed with the P-256 key, and CertificateUtil.validate checks exactly this structure on
 * the other side. The peer id depends only on the host key, so it stays the same while
 * certificates change.
 */
package app.peer;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import libp2p.PeerId;

/** The host's Ed25519 key and the libp2p TLS certificate (with its P-256 key) made from it. */
public final class Credentials {
    public final KeyPair keyPair;
    public final X509Certificate certificate;
    /**
     * The P-256 certificate private key, not the host key; ConnectionEvents passes it, with
     * certificate, to its manager.
     */
    public final PrivateKey privateKey;

    public Credentials(KeyPair keyPair, X509Certificate certificate, PrivateKey privateKey) {
        this.keyPair = keyPair;
        this.certificate = certificate;
        this.privateKey = privateKey;
    }

    public static KeyPair generateKeyPair() throws Exception {
        return KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
    }

    /** A fresh P-256 key and its self-signed certificate carrying the libp2p extension. */
    public static Credentials create(KeyPair hostKey) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair certificateKey = generator.generateKeyPair();
        Signature signature = Signature.getInstance("Ed25519");
        signature.initSign(hostKey.getPrivate());
        signature.update(CertificateUtil.PREFIX);
        // The host key signs PREFIX followed by the encoded certificate public key, which are the
        // bytes CertificateUtil.validate verifies.
        signature.update(certificateKey.getPublic().getEncoded());
        PeerId peerId = new PeerId(CertificateUtil.raw(hostKey.getPublic()));
        byte[] multihash = PeerId.toBytes(peerId);
        // the protobuf PublicKey follows the 2-byte identity multihash header
        byte[] publicKey = java.util.Arrays.copyOfRange(multihash, 2, multihash.length);
        DERSequence extension = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{
                new DEROctetString(publicKey), new DEROctetString(signature.sign())});
        // A non-negative random serial below 2^64, also used as the subject name.
        BigInteger serial = new BigInteger(64, new SecureRandom());
        // Issuer and subject are the same name, which makes the certificate self-signed.
        X500Name name = new X500Name("SERIALNUMBER=" + serial);
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, serial,
                new Date(now - 3_600_000L), new Date(now + 100L * 365 * 86_400_000L), name, certificateKey.getPublic());
        // Marked critical, under the same OID that CertificateUtil reads.
        builder.addExtension(new ASN1ObjectIdentifier(CertificateUtil.EXTENSION), true, extension);
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(certificateKey.getPrivate())));
        return new Credentials(hostKey, certificate, certificateKey.getPrivate());
    }

    public PeerId peerId() {
        return new PeerId(CertificateUtil.raw(keyPair.getPublic()));
    }
}
