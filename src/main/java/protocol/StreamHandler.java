/*
 * Callbacks one protocol's code implements to follow each stream's life; only onData may throw a
 * checked exception.
 */
package protocol;

import quic.connection.Stream;

/**
 * Handles the streams of one protocol: onStart when the protocol is selected, onClose on the peer's
 * FIN, onTerminate on a reset, and onData for each message.
 */
public interface StreamHandler {
    void onStart(Stream stream);

    void onClose(Stream stream);

    void onTerminate(Stream stream);

    void onData(Stream stream, byte[] data) throws Exception;
}
