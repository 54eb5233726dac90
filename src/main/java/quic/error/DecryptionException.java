/*
 * A checked exception carrying only a message, for packets that fail decryption.
 */
package quic.error;

/** A received packet whose payload protection does not verify. */
public class DecryptionException extends Exception {
    public DecryptionException(String message) {
        super(message);
    }
}
