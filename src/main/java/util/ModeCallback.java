/*
 * Checks TLS host names. verify ignores both the host name and the certificate and returns true
 * only when kind is 9, so every other kind rejects every host.
 */
package util;

import java.security.cert.X509Certificate;

import tls.HostVerifier;

/** Kind 9: the host name check of a libp2p client, which accepts any name (the peer id is checked instead). */
public final class ModeCallback implements HostVerifier {
    public final int kind;

    public ModeCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean verify(String hostname, X509Certificate certificate) {
        return kind == 9;
    }
}
