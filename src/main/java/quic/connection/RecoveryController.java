/*
 * Tracks one connection's RTT statistics and congestion window in fields that threads can share,
 * halves the window on a congestion event and computes the probe timeout. smoothedRtt and
 * rttVariance hold -1 until a sample exists, and probeTimeout falls back to values based on
 * initialRtt in that case. Subclasses supply updateLossTimer.
 */
package quic.connection;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** RTT estimate and NewReno congestion control (RFC 9002) of one connection. */
public abstract class RecoveryController {
    public static final int MAX_DATAGRAM = 1200;
    /**
     * Starts at 10 datagrams, i.e. 12000 bytes.
     */
    public final AtomicLong congestionWindow = new AtomicLong(10 * MAX_DATAGRAM);
    public final AtomicLong bytesInFlight = new AtomicLong();
    public volatile long recoveryStartTime;
    public volatile long slowStartThreshold = Long.MAX_VALUE;
    /** The peer's max_ack_delay in ms. */
    public volatile int maxAckDelay = 25;
    public final int initialRtt = 333;
    /**
     * Starts at Integer.MAX_VALUE so that the first sample is always smaller.
     */
    public final AtomicInteger minRtt = new AtomicInteger(Integer.MAX_VALUE);
    public final AtomicInteger latestRtt = new AtomicInteger();
    public final AtomicInteger smoothedRtt = new AtomicInteger(-1);
    public final AtomicInteger rttVariance = new AtomicInteger(-1);
    public final AtomicInteger ptoCount = new AtomicInteger();

    public abstract void updateLossTimer();

    /** A lost packet sent after the current recovery period began halves the window. */
    public final void onCongestionEvent(long sentTime) {
        // Allows one halving per recovery period: a lost packet sent before the current period
        // began is ignored. sentTime must come from the same millisecond clock as
        // System.currentTimeMillis.
        if (sentTime > recoveryStartTime) {
            recoveryStartTime = System.currentTimeMillis();
            // Example: 12000 becomes 6000; 3000 becomes 2400, because the floor is two datagrams.
            congestionWindow.updateAndGet(w -> Math.max(w / 2, 2 * MAX_DATAGRAM));
            slowStartThreshold = congestionWindow.get();
        }
    }

    /** The probe timeout without backoff: smoothed RTT + 4 variance + the peer's ack delay. */
    public final int probeTimeout() {
        int smoothed = smoothedRtt.get();
        int variance = rttVariance.get();
        // With no samples yet: 333 + 4 × 166 + 25 = 1022 ms. The max with 1 keeps the variance
        // term at least 1 ms when the variance is 0.
        return (smoothed == -1 ? initialRtt : smoothed)
                + Math.max(4 * (variance == -1 ? initialRtt / 2 : variance), 1) + maxAckDelay;
    }
}
