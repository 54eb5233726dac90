/*
 * As an update function on an ack alarm, -1 (nothing pending) becomes the given timestamp and a
 * set time is kept: current 500 with timestamp 700 gives 500.
 */
package quic.connection;

import java.util.function.LongUnaryOperator;

/** Keeps the arrival time of the oldest packet still to be acknowledged. */
public final class AckTimeUpdater implements LongUnaryOperator {
    public final long timestamp;

    public AckTimeUpdater(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long applyAsLong(long current) {
        return current == -1 ? timestamp : current;
    }
}
