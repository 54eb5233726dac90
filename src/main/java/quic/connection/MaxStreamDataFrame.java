/*
 * Carries a received per-stream limit. The stream id is an int, while maxData is a long.
 */
package quic.connection;

import base.AbstractFrame;

/** MAX_STREAM_DATA: the peer's limit for one stream. */
public final class MaxStreamDataFrame extends AbstractFrame implements FrameParser {
    public final int streamId;
    public final long maxData;

    public MaxStreamDataFrame(int streamId, long maxData) {
        this.streamId = streamId;
        this.maxData = maxData;
    }

    @Override
    public FrameType decoder() {
        return FrameType.MaxStreamDataFrame;
    }
}
