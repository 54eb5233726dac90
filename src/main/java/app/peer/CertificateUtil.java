/*
 * Reads and checks the libp2p extension of a peer's TLS certificate, and converts Ed25519 keys
 * between raw 32-byte and X.509 form. validate and extractPeerId both go through extension, which
 * unwraps the DER value, and then through hostKey, which parses element 0 as a protobuf PublicKey.
 * Element 1 holds the signature that validate checks. Credentials.create builds the same
 * structure, so the two must agree on PREFIX and on the element order.
 */
package app.peer;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;

import app.security.ProtoMessage;
import app.security.Protocol;
import libp2p.PeerId;
import protobuf.GeneratedMessage;

/** The libp2p TLS certificate: its extension carries the host key and its signature over the certificate key. */
public final class CertificateUtil {
    public static final String EXTENSION = "1.3.6.1.4.1.53594.1.1";
    /**
     * These ASCII bytes are signed ahead of the certificate's encoded public key, both here and in
     * Credentials.create.
     */
    public static final byte[] PREFIX = "libp2p-tls-handshake:".getBytes(StandardCharsets.US_ASCII);
    // the DER header of an Ed25519 SubjectPublicKeyInfo, before the raw 32-byte key
    static final byte[] ED25519_SPKI = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};

    /** Checks the validity period, the self-signature and the host key's signature in the extension. */
    public static void validate(X509Certificate certificate) throws CertificateException {
        certificate.checkValidity();
        try {
            // The certificate is self-signed, so it is verified with its own public key.
            certificate.verify(certificate.getPublicKey());
            ASN1Sequence extension = extension(certificate);
            Signature signature = Signature.getInstance("Ed25519");
            signature.initVerify(ed25519(hostKey(extension).bytes));
            signature.update(PREFIX);
            signature.update(certificate.getPublicKey().getEncoded());
            if (!signature.verify(ASN1OctetString.getInstance(extension.getObjectAt(1)).getOctets())) {
                throw new CertificateException("libp2p extension signature does not verify");
            }
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    /**
     * Reads the peer id from the extension without checking validity or signatures; validate does
     * those checks.
     */
    public static PeerId extractPeerId(X509Certificate certificate) throws CertificateException {
        try {
            return hostKey(extension(certificate));
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    static ASN1Sequence extension(X509Certificate certificate) throws CertificateException {
        byte[] value = certificate.getExtensionValue(EXTENSION);
        if (value == null) {
            throw new CertificateException("no libp2p extension");
        }
        // getExtensionValue returns the value wrapped in a DER OCTET STRING, so it is unwrapped
        // before the inner sequence is parsed.
        return ASN1Sequence.getInstance(ASN1OctetString.getInstance(value).getOctets());
    }

    static PeerId hostKey(ASN1Sequence extension) throws Exception {
        byte[] key = ASN1OctetString.getInstance(extension.getObjectAt(0)).getOctets();
        ProtoMessage publicKey = (ProtoMessage) GeneratedMessage.parseFrom(ProtoMessage.defaultInstance, key);
        // A key type number that Protocol does not list gives null from forNumber and is rejected
        // here as well.
        if (Protocol.forNumber(publicKey.protocol_) != Protocol.Ed25519) {
            throw new CertificateException("host key is not Ed25519");
        }
        return new PeerId(publicKey.data_.toByteArray());
    }

    /** The raw 32 bytes of an Ed25519 public key. */
    public static byte[] raw(PublicKey key) {
        byte[] encoded = key.getEncoded();
        // Takes the last 32 bytes of the X.509 encoding; for a 44-byte Ed25519 encoding these are
        // bytes 12 to 43.
        return Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length);
    }

    public static PublicKey ed25519(byte[] raw) throws Exception {
        // copyOf leaves zeros after the header, which the arraycopy then fills with raw; raw is
        // expected to be the 32 bytes that raw() returns.
        byte[] encoded = Arrays.copyOf(ED25519_SPKI, ED25519_SPKI.length + raw.length);
        System.arraycopy(raw, 0, encoded, ED25519_SPKI.length, raw.length);
        return KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
