package protocol;

import quic.connection.Stream;

/** Handles the streams of one protocol. */
public interface StreamHandler {
    void onStreamOpen(Stream stream);

    void onStreamClose(Stream stream);
}
