/*
 * Pairs a peer with its XOR distance from a node id and a lookup state. The state is held by
 * reference, so every holder of the same object sees its changes. fromPeer builds the distance
 * byte by byte and reads it as a non-negative number. Because compareTo looks only at that number,
 * sorted collections order peers nearest first.
 */
package app.bridelin;

import node.NodeId;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public final class PeerDistance implements Comparable<PeerDistance> {

    public final PeerEntry peer;
    public final BigInteger distance;
    public final AtomicReference<PeerState> state;

    public PeerDistance(PeerEntry peer, BigInteger distance, AtomicReference<PeerState> state) {
        this.peer = peer;
        this.distance = distance;
        this.state = state;
    }

    /**
     * The loop runs over the local id's length and indexes the peer's bytes with the same
     * positions. Example: local 0x0F and peer 0x03 give 0x0C, which is a distance of 12.
     */
    public static PeerDistance fromPeer(PeerEntry peer, NodeId local) {
        final byte[] a = local.value.bytes;
        final byte[] b = peer.node.value.bytes;
        final byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = (byte) ((a[i]&0xFF) ^ (b[i]&0xFF));
        }
        // the XOR distance is unsigned
        BigInteger distance = new BigInteger(1, r);
        // Each new distance starts with its own holder in the heard state, so it is ready to be
        // queried.
        return new PeerDistance(peer, distance, new AtomicReference<>(PeerState.PeerHeard));
    }

    @Override
    public int compareTo(PeerDistance other) {
        // Ordering ignores peer and state, so sorted sets treat two entries at the same distance
        // as one element.
        return this.distance.compareTo(other.distance);
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || getClass() != that.getClass()) return false;
        PeerDistance k = (PeerDistance) that;
        // AtomicReference keeps Object identity equality, so two instances are equal only if they
        // share the same state holder.
        return Arrays.equals(new Object[]{this.peer, this.distance, this.state}, new Object[]{k.peer, k.distance, k.state});
    }

    @Override
    public int hashCode() {
        return PeerDistance.class.hashCode() + Arrays.hashCode(new Object[]{this.peer, this.distance, this.state}) * 31;
    }

    @Override
    public String toString() {
        final Object[] values = {this.peer, this.distance, this.state};
        final String names = "e;f;g";
        final String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(PeerDistance.class, builder, "[");
        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i]).append("=").append(values[i]);
            if (i != fields.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
