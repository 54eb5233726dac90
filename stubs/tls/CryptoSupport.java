// Stands in for agent15's shared random source: the engines' key shares come from it.
package tls;

import java.security.SecureRandom;

public final class CryptoSupport {
    public static final SecureRandom random = new SecureRandom();
}
