/*
 * Carries a received stream limit. The constructor takes bidirectional and stores its negation, so
 * passing true sets unidirectional to false.
 */
package quic.connection;

import base.AbstractFrame;

/** MAX_STREAMS: 0x12 raises the bidirectional, 0x13 the unidirectional stream limit. */
public final class MaxStreamsFrame extends AbstractFrame implements FrameParser {
    public final long maxStreams;
    public final boolean unidirectional;

    public MaxStreamsFrame(long maxStreams, boolean bidirectional) {
        this.maxStreams = maxStreams;
        this.unidirectional = !bidirectional;
    }

    @Override
    public FrameType decoder() {
        return FrameType.MaxStreamsFrame;
    }
}
