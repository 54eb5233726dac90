/*
 * Keeps the largest acknowledged number monotonic. With 10 stored, an ACK whose largest is 7
 * leaves 10, and one whose largest is 12 gives 12.
 */
package quic.connection;

import java.util.function.LongUnaryOperator;

/** Raises the largest acknowledged packet number to the ACK frame's. */
public final class LargestAckedUpdater implements LongUnaryOperator {
    public final AckFrame frame;

    public LargestAckedUpdater(AckFrame frame) {
        this.frame = frame;
    }

    @Override
    public long applyAsLong(long largest) {
        return Math.max(largest, frame.largestAcknowledged);
    }
}
