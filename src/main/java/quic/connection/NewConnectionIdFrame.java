/*
 * Carries the fields of a received NEW_CONNECTION_ID frame, and decoder() reports its type.
 */
package quic.connection;

import base.AbstractFrame;

/** NEW_CONNECTION_ID. */
public final class NewConnectionIdFrame extends AbstractFrame implements FrameParser {
    public final int sequenceNumber;
    public final int retirePriorTo;
    public final byte[] connectionId;
    public final byte[] resetToken;

    /**
     * The arrays are kept as passed, not copied, so callers must not change them afterwards.
     */
    public NewConnectionIdFrame(int sequenceNumber, int retirePriorTo, byte[] connectionId, byte[] resetToken) {
        this.sequenceNumber = sequenceNumber;
        this.retirePriorTo = retirePriorTo;
        this.connectionId = connectionId;
        this.resetToken = resetToken;
    }

    @Override
    public FrameType decoder() {
        return FrameType.NewConnectionIdFrame;
    }
}
