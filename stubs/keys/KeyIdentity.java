// Stands in for agent15's CertificateWithPrivateKey: a certificate with its private key.
package keys;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public final class KeyIdentity {
    public final X509Certificate certificate;
    public final PrivateKey privateKey;

    public KeyIdentity(X509Certificate certificate, PrivateKey privateKey) {
        this.certificate = certificate;
        this.privateKey = privateKey;
    }
}
