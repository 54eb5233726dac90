// Stands in for agent15's host name matching (DefaultHostnameVerifier): kind 0 a subject CN, 1 a dNSName.
package tls;

import java.util.Locale;
import java.util.function.Predicate;

public final class EncryptionKeys implements Predicate<String> {
    public final String target;
    public final int kind;

    public EncryptionKeys(String target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean test(String name) {
        String host = target.toLowerCase(Locale.ROOT);
        String pattern = name.toLowerCase(Locale.ROOT);
        // a leading "*." matches exactly one label
        if (pattern.startsWith("*.")) {
            int dot = host.indexOf('.');
            return dot > 0 && host.substring(dot).equals(pattern.substring(1));
        }
        return host.equals(pattern);
    }
}
