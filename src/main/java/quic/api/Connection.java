/*
 * The calls a frame callback needs: close, queue a frame at an encryption level with its loss
 * callback, or close with a transport error.
 */
package quic.api;

import java.util.function.Consumer;

import quic.connection.EncodedFrame;
import quic.connection.PacketSpace;
import quic.connection.TransportException;

/** A QUIC connection as its frame callbacks see it. */
public interface Connection {
    void close();

    void send(PacketSpace level, EncodedFrame frame, Consumer lossCallback);

    void closeWithError(PacketSpace level, TransportException error);
}
