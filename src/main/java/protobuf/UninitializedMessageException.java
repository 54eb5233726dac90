/*
 * Unchecked, unlike ParseException, and always carries the same fixed text.
 */
package protobuf;

/**
 * Thrown by build() when a required field of the message is not set.
 */
public class UninitializedMessageException extends RuntimeException {
    public UninitializedMessageException() {
        super("Message was missing required fields");
    }
}
