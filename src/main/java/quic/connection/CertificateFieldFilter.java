/*
 * Selects certificate name fields: kind 4 keeps DN parts starting with "CN=", and any other kind
 * keeps subject alternative name lists whose type tag is 2.
 */
package quic.connection;

import java.util.List;
import java.util.function.Predicate;

/** Kind 4: a DN part naming the common name; kind 5: a subject alternative name entry of type dNSName. */
public final class CertificateFieldFilter implements Predicate {
    public final int kind;

    public CertificateFieldFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object o) {
        if (kind == 4) {
            return ((String) o).startsWith("CN=");
        }
        return ((Integer) ((List) o).get(0)) == 2;
    }
}
