package quic.connection;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A queued frame to send: the room it needs at least, its loss and ack callbacks, and the
 * supplier that builds the frame for the room left.
 */
public record SendRequest(int minSize, Consumer lossCallback, Consumer ackCallback, Function frameSupplier) {
}
