/*
 * Key types with their wire numbers.
 */
package app.security;

/**
 * The key type of a PublicKey message.
 */
public enum Protocol {
    RSA(0),
    Ed25519(1),
    Secp256k1(2),
    ECDSA(3);

    private final int number;

    Protocol(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    /**
     * A linear search over the four constants; a number that is not listed gives null, which
     * callers must handle.
     */
    public static Protocol forNumber(int number) {
        for (Protocol protocol : values()) {
            if (protocol.number == number) {
                return protocol;
            }
        }
        return null;
    }
}
