// Stands in for agent15's ErrorAlert: a TLS alert that ends the handshake with CRYPTO_ERROR.
package tls;

import quic.error.CryptoException;

public final class AlertException extends CryptoException {
    public AlertException() {
        this("", 0);
    }

    public AlertException(String message, int kind) {
        super(message);
    }
}
