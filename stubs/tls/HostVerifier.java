// Stands in for agent15's HostnameVerifier.
package tls;

import java.security.cert.X509Certificate;

public interface HostVerifier {
    boolean verify(String hostname, X509Certificate certificate);
}
