/*
 * Keeps one sent packet with its send time, its size in bytes and the callbacks for acknowledgment
 * and loss; acked and lost are volatile, so a change made by one thread is visible to others.
 */
package quic.connection;

import java.util.function.Consumer;

/** A packet in flight with its callbacks. */
public final class SentPacket {
    public final Packet packet;
    public final long sentTime;
    public final int size;
    public final Consumer lossCallback;
    public final Consumer ackCallback;
    public volatile boolean acked;
    public volatile boolean lost;

    public SentPacket(Packet packet, long sentTime, int size, Consumer lossCallback, Consumer ackCallback) {
        this.packet = packet;
        this.sentTime = sentTime;
        this.size = size;
        this.lossCallback = lossCallback;
        this.ackCallback = ackCallback;
    }
}
