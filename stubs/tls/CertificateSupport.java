// Stands in for agent15's certificate authorities list: the server names none.
package tls;

import javax.security.auth.x500.X500Principal;

public final class CertificateSupport {
    public static final X500Principal[] principals = new X500Principal[0];
}
