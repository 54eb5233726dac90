/*
 * Verifies Ed25519 signatures for one stored raw key and turns every failure into a
 * SecurityException.
 */
package app.peer;

import java.security.Signature;

/** Checks Ed25519 signatures of one raw 32-byte public key. */
public final class SignatureVerifier {
    public final byte[] publicKey;

    public SignatureVerifier(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    /** Throws SecurityException unless the signature of data is valid. */
    public void verify(byte[] data, byte[] signature) {
        boolean valid;
        try {
            Signature verifier = Signature.getInstance("Ed25519");
            // The raw key is rebuilt into an X.509 PublicKey on each call; nothing is cached.
            verifier.initVerify(CertificateUtil.ed25519(publicKey));
            verifier.update(data);
            valid = verifier.verify(signature);
        } catch (Exception e) {
            // A bad key or a missing algorithm also surfaces as SecurityException, so callers
            // handle one exception type.
            throw new SecurityException(e);
        }
        if (!valid) {
            throw new SecurityException("invalid signature");
        }
    }
}
