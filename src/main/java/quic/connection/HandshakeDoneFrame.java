/*
 * A frame with no fields, whose decoder() reports FrameType.HandshakeDoneFrame.
 */
package quic.connection;

import base.AbstractFrame;

/** HANDSHAKE_DONE. */
public final class HandshakeDoneFrame extends AbstractFrame implements FrameParser {
    @Override
    public FrameType decoder() {
        return FrameType.HandshakeDoneFrame;
    }
}
