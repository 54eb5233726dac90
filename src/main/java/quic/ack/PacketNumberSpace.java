/*
 * Keeps one packet number space's pending acknowledgements: the received numbers, the ACKs we sent
 * for them, and the time an ACK became due.
 */
package quic.ack;

import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** The receive side of one packet number space: what is still to be acknowledged. */
public final class PacketNumberSpace {
    /** Received ack-eliciting packet numbers that no acknowledged ACK of ours covers yet. */
    public final ConcurrentSkipListSet<Long> receivedPacketNumbers = new ConcurrentSkipListSet<>();
    /** Our packet number carrying an ACK -> the packet numbers that ACK listed. */
    public final ConcurrentSkipListMap<Long, Long[]> sentAcks = new ConcurrentSkipListMap<>();
    /** When the oldest unacknowledged packet arrived, -1 when there is nothing to acknowledge. */
    public final AtomicLong ackAlarm = new AtomicLong(-1);
    /**
     * The same AtomicLong object as ackAlarm, so a write through either name is seen through both.
     */
    public final AtomicLong pendingAckTime = ackAlarm;
    public final AtomicInteger unackedCount = new AtomicInteger();

    public void clear() {
        // Brings the space back to its empty state, with ackAlarm at -1; discardSpace calls this
        // when a space is dropped.
        receivedPacketNumbers.clear();
        sentAcks.clear();
        ackAlarm.set(-1);
        unackedCount.set(0);
    }
}
