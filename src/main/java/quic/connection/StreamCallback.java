/*
 * Handles the loss of a stream control frame by queuing a replacement on the stream's scheduler
 * and then flushing the connection. The kind decides what is queued. Because this object is passed
 * again as the loss callback, a repeated loss takes the same path.
 */
package quic.connection;

import java.util.function.Consumer;

/**
 * Loss callbacks of a stream's control frames: 2 announces STREAM_DATA_BLOCKED again while still
 * blocked, 3 and 5 send a fresh MAX_STREAM_DATA, 4 sends RESET_STREAM again.
 */
public final class StreamCallback implements Consumer<Object> {
    public final Stream stream;
    public final int kind;

    public StreamCallback(Stream stream, int kind) {
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public void accept(Object lost) {
        switch (kind) {
            case 2 -> {
                if (!stream.resetSent.get()) {
                    // Skipped once resetSent is true; the room needed is the varint size of the
                    // stream id plus 1 plus 8 bytes.
                    stream.scheduler.enqueue(VarInt.encodedLength(stream.streamId) + 1 + 8, this, Callbacks.NONE,
                            new ResetStreamEncoder(stream, 0));
                }
            }
            // Queued again with the lost frame's own size, so the argument must be an
            // EncodedFrame.
            case 4 -> stream.scheduler.enqueue(((EncodedFrame) lost).data.length, this, Callbacks.NONE,
                    new ResetStreamEncoder(stream, 2));
            // Every kind other than 2 and 4 ends up here, not only 3 and 5.
            default -> {
                if (!stream.endReceived) {
                    Stream.scheduleWindowUpdate(stream);
                }
            }
        }
        // Runs for every kind, even when nothing was queued.
        stream.connection.flush();
    }
}
