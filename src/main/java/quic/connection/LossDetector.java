/*
 * Tracks one space's sent packets and declares losses. Packets stay in sentPackets, sorted by
 * number, until they are removed. detectLostPackets sweeps the packets below the largest
 * acknowledged, and discard empties the space. Both paths lower the shared controller's in-flight
 * counts through remove.
 */
package quic.connection;

import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** Loss detection of one packet number space (RFC 9002 section 6): packet and time thresholds. */
public final class LossDetector {
    public final RecoveryController controller;
    public volatile boolean discarded;
    /**
     * A value of -1 means nothing has been acknowledged yet, which makes detectLostPackets return
     * at once.
     */
    public final AtomicLong largestAcked = new AtomicLong(-1);
    public final ConcurrentSkipListMap<Long, SentPacket> sentPackets = new ConcurrentSkipListMap<>();
    public final AtomicInteger ackElicitingInFlight = new AtomicInteger();
    public volatile long lastAckElicitingSent;
    /** When the oldest packet not yet lost counts as lost, 0 when none waits. */
    public volatile long lossTime;

    public LossDetector(RecoveryController controller) {
        this.controller = controller;
    }

    /** Declares lost what was sent 3 packets before the largest acknowledged or 9/8 RTT before now. */
    public void detectLostPackets() {
        final long largest = largestAcked.get();
        if (discarded || largest < 0) {
            return;
        }
        final int rtt = Math.max(controller.smoothedRtt.get(), controller.latestRtt.get());
        // An RTT of 80 ms gives a delay of 80·9/8 = 90 ms. While both RTT values are 0 or less,
        // the controller's initialRtt is used instead, and the result is never below 1.
        final long lossDelay = Math.max((rtt <= 0 ? controller.initialRtt : rtt) * 9L / 8, 1);
        final long now = System.currentTimeMillis();
        long earliest = 0;
        // headMap excludes the largest itself. With largest 10, packet 7 is lost by the 3-packet
        // rule, while 8 and 9 are lost only once they were sent lossDelay ago.
        for (SentPacket p : sentPackets.headMap(largest).values()) {
            if (p.sentTime <= now - lossDelay || largest - p.packet.getPacketNumber() >= 3) {
                // The conditional remove lets only one caller claim a packet, so it is never
                // declared lost or subtracted twice.
                if (!p.acked && !p.lost && sentPackets.remove(p.packet.getPacketNumber(), p)) {
                    p.lost = true;
                    remove(p);
                    controller.onCongestionEvent(p.sentTime);
                    p.lossCallback.accept(p.packet);
                }
            } else if (earliest == 0 || p.sentTime + lossDelay < earliest) {
                earliest = p.sentTime + lossDelay;
            }
        }
        lossTime = earliest;
    }

    /** Drops the space's packets from the bytes in flight (keys discarded or connection closed). */
    public void discard() {
        discarded = true;
        // No loss callbacks fire here; the packets are dropped silently.
        for (SentPacket p : sentPackets.values()) {
            if (sentPackets.remove(p.packet.getPacketNumber(), p)) {
                remove(p);
            }
        }
        lossTime = 0;
    }

    private void remove(SentPacket p) {
        if (Packet.countsInFlight(p.packet)) {
            ackElicitingInFlight.decrementAndGet();
            controller.bytesInFlight.updateAndGet(x -> Math.max(0, x - p.size));
        }
    }
}
