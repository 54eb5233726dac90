/*
 * Records the length of a PADDING run as a frame, tagged PaddingFrame by decoder().
 */
package quic.connection;

import base.AbstractFrame;

/** A run of PADDING bytes; count excludes the first one. */
public final class PaddingFrame extends AbstractFrame implements FrameParser {
    /**
     * A value of 0 stands for a single padding byte.
     */
    public final int count;

    public PaddingFrame(int count) {
        this.count = count;
    }

    @Override
    public FrameType decoder() {
        return FrameType.PaddingFrame;
    }
}
