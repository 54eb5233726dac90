// Stands in for agent15's list of supported cipher suites.
package tls;

import java.util.List;

import tech.kwik.agent15.TlsConstants.CipherSuite;

public final class SupportedItems {
    public static final List<CipherSuite> items =
            List.of(CipherSuite.TLS_AES_128_GCM_SHA256, CipherSuite.TLS_AES_256_GCM_SHA384);
}
