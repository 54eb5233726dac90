/*
 * Acts as a two-way predicate chosen by kind: kind 0 matches a connection id entry whose bytes
 * equal the operand's current id, and every other kind checks whether a signature scheme fits the
 * operand certificate's signature algorithm. The operand and the tested object are cast per
 * branch, so a mismatched pairing fails with ClassCastException.
 */
package quic.connection;

public final class CertificateFilter
        implements java.util.function.Predicate
{
    public final int kind;
    public final Object operand;

    public CertificateFilter(int kind, Object operand)
    {
        this.kind = kind;
        this.operand = operand;
    }

    @Override
    public final boolean test(Object o)
    {
        switch (this.kind)
        {
            case 0:
            {
                RandomConnectionId source = (RandomConnectionId) this.operand;
                ConnectionIdEntry entry = (ConnectionIdEntry) o;
                byte[] generated = source.currentId();
                // Compares contents, so equal bytes held in distinct arrays still match.
                return java.util.Arrays.equals(entry.id, generated);
            }
            default:
            {
                keys.KeyIdentity cert = (keys.KeyIdentity) this.operand;
                tls.SignatureScheme scheme = (tls.SignatureScheme) o;
                String algorithm = cert.certificate.getSigAlgName();
                String lc = algorithm.toLowerCase();
                boolean isRsa;
                // Matched on the lowercased algorithm name, e.g. SHA256withRSA becomes
                // sha256withrsa, which accepts rsa_pss_rsae_sha384 but rejects
                // ecdsa_secp256r1_sha256.
                if (lc.contains("withrsa"))
                {
                    Object[] supported =
                            {tls.SignatureScheme.rsa_pss_rsae_sha256, tls.SignatureScheme.rsa_pss_rsae_sha384};
                    java.util.ArrayList<tls.SignatureScheme> list = new java.util.ArrayList<>(2);
                    for (Object ss: supported)
                    {
                        java.util.Objects.requireNonNull(ss);
                        list.add((tls.SignatureScheme) ss);
                    }
                    isRsa = java.util.Collections.unmodifiableList(list).contains(scheme);
                }
                else
                {
                    // Only ecdsa_secp256r1_sha256 is accepted for ECDSA names; any other algorithm
                    // name yields false.
                    isRsa = algorithm.toLowerCase().contains("withecdsa")
                            && tls.SignatureScheme.ecdsa_secp256r1_sha256 == scheme;
                }

                return isRsa;
            }
        }
    }
}
