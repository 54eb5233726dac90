/*
 * Carries a received MAX_DATA value; decoder() reports FrameType.MaxDataFrame so the frame can be
 * dispatched by type.
 */
package quic.connection;

import base.AbstractFrame;

/** MAX_DATA: the peer's connection-level limit. */
public final class MaxDataFrame extends AbstractFrame implements FrameParser {
    public final long maxData;

    public MaxDataFrame(long maxData) {
        this.maxData = maxData;
    }

    @Override
    public FrameType decoder() {
        return FrameType.MaxDataFrame;
    }
}
