/*
 * Carries the data bytes of a PATH_CHALLENGE frame, tagged PathChallengeFrame by decoder().
 */
package quic.connection;

import base.AbstractFrame;

/** PATH_CHALLENGE with its 8 bytes. */
public final class PathChallengeFrame extends AbstractFrame implements FrameParser {
    /**
     * Stored as given; this class neither copies it nor checks its length.
     */
    public final byte[] data;

    public PathChallengeFrame(byte[] data) {
        this.data = data;
    }

    @Override
    public FrameType decoder() {
        return FrameType.PathChallengeFrame;
    }
}
