/*
 * Extends IOException, so parse callers handle it alongside other I/O failures.
 */
package protobuf;

import java.io.IOException;

/**
 * Thrown when bytes are not a valid encoding of the message being parsed.
 */
public class ParseException extends IOException {
    public ParseException(String message) {
        super(message);
    }
}
