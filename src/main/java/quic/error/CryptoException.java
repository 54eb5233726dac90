/*
 * A checked exception carrying only a message, for handshake failures.
 */
package quic.error;

/** A failure of the TLS handshake; the connection closes with CRYPTO_ERROR. */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
