/*
 * Computes the new congestion window from the current one for one acknowledged packet, in the form
 * of a LongUnaryOperator that an atomic update can apply.
 */
package quic.connection;

import java.util.function.LongUnaryOperator;

/** Grows the congestion window for an acknowledged packet: slow start, then congestion avoidance. */
public final class WindowIncrease implements LongUnaryOperator {
    public final SentPacket packet;
    public final long slowStartThreshold;

    public WindowIncrease(SentPacket packet, long slowStartThreshold) {
        this.packet = packet;
        this.slowStartThreshold = slowStartThreshold;
    }

    @Override
    public long applyAsLong(long window) {
        // Below the threshold the window grows by the packet's full size, so 10000 with a
        // 1200-byte packet becomes 11200. At or above it, the window grows by MAX_DATAGRAM times
        // the packet size divided by the window, and the product is computed in long so it can't
        // overflow an int.
        return window < slowStartThreshold ? window + packet.size
                : window + (long) RecoveryController.MAX_DATAGRAM * packet.size / window;
    }
}
