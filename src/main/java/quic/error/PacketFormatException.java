/*
 * A checked exception carrying only a message, for malformed packets or frames.
 */
package quic.error;

/** A received packet or frame that does not follow the wire format. */
public class PacketFormatException extends Exception {
    public PacketFormatException(String message) {
        super(message);
    }
}
