package quic.connection;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Groups one stream id with its data and error callbacks and a result mapper.
 */
public record StreamHandlers(int streamId, Consumer onData, Consumer onError, Function mapper) {
}
