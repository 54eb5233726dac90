// Stands in for agent15's TlsConstants.SignatureScheme: the schemes the certificates here can use.
package tls;

public enum SignatureScheme {
    rsa_pss_rsae_sha256, rsa_pss_rsae_sha384, ecdsa_secp256r1_sha256;

    public tech.kwik.agent15.TlsConstants.SignatureScheme toAgent15() {
        return tech.kwik.agent15.TlsConstants.SignatureScheme.valueOf(name());
    }
}
