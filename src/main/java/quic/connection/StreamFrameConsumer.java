/*
 * Receives encoded frames for a Stream. Mode 0, from the one-argument constructor, schedules each
 * frame for sending until a reset has been sent. Mode 1, from the constructor whose Object
 * argument is ignored, counts down the stream's ackLatch for a STREAM frame carrying the FIN bit.
 */
package quic.connection;

import java.util.function.Consumer;

public final class StreamFrameConsumer implements Consumer {
    public final Stream context;

    public int mode;


    public StreamFrameConsumer(Stream connectionState) {
        this(connectionState, 0);
    }

    public StreamFrameConsumer(Stream connectionState, Object obj) {
        this(connectionState, 1);
    }

    public StreamFrameConsumer(Stream connectionState, int mode) {
        this.mode = mode;
        this.context = connectionState;
    }

    public final void onFrame(EncodedFrame frame) {
        switch (this.mode) {
            case 0:
                if (!this.context.resetSent.get()) {
                    StreamFrameConsumer callback1 = context.blockedCallback;
                    this.context.scheduler.schedule(frame, this.context.writeCallback, callback1);
                    frame.toString();
                }
                return;
            default:
                // data[0] is the STREAM type byte 0x08 to 0x0F, whose lowest bit is FIN; empty
                // data never counts down.
                if (frame.type == FrameType.StreamFrame && (frame.data.length > 0 ? (frame.data[0] & 0x1) == 1 : false)) {
                    this.context.ackLatch.countDown();
                }
                return;
        }

    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            default:
                // Every mode routes here; anything other than an EncodedFrame fails the cast.
                onFrame((EncodedFrame) obj);
                return;
        }
    }

}
