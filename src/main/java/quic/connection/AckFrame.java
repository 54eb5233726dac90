/*
 * Holds a decoded ACK frame: its delay, the largest acknowledged number and the acknowledged
 * ranges.
 */
package quic.connection;

import base.AbstractFrame;

/** ACK. */
public final class AckFrame extends AbstractFrame implements FrameParser {
    /** The ACK delay in milliseconds. */
    public final int ackDelay;
    public final long largestAcknowledged;
    /** Pairs (largest, smallest) of acknowledged packet numbers, inclusive, descending. */
    public final long[] ranges;

    /**
     * For example, ranges {10, 8, 5, 3} acknowledges 10 through 8 and 5 through 3, and
     * largestAcknowledged is then 10.
     */
    public AckFrame(int ackDelay, long largestAcknowledged, long[] ranges) {
        this.ackDelay = ackDelay;
        this.largestAcknowledged = largestAcknowledged;
        this.ranges = ranges;
    }

    @Override
    public FrameType decoder() {
        return FrameType.AckFrame;
    }
}
