package protocol;

import quic.connection.Stream;

/**
 * Handles the streams of one protocol. Its implementers use different names for the four
 * callbacks; each name calls the next one of its event, so an implementer overrides one per event:
 * start (protocol selected: onStart, onStreamReset), the peer's FIN (onClose, onStreamOpen), reset
 * (onTerminate, onAbort, onStreamClose) and each message (onData, onMessage).
 */
public interface StreamHandler {
    default void onStart(Stream stream) {
        onStreamReset(stream);
    }

    default void onStreamReset(Stream stream) {
        onStart(stream);
    }

    default void onClose(Stream stream) {
        onStreamOpen(stream);
    }

    default void onStreamOpen(Stream stream) {
        onClose(stream);
    }

    default void onTerminate(Stream stream) {
        onAbort(stream);
    }

    default void onAbort(Stream stream) {
        onStreamClose(stream);
    }

    default void onStreamClose(Stream stream) {
        onTerminate(stream);
    }

    default void onData(Stream stream, byte[] data) throws Exception {
        onMessage(stream, data);
    }

    default void onMessage(Stream stream, byte[] data) throws Exception {
        onData(stream, data);
    }
}
