/*
 * Holds known peers in a concurrent key set capped at 200 entries and answers which of them are
 * nearest to a node id. When the set is full, addPeer picks a random stored peer and swaps the new
 * one in only if that peer is marked removable; otherwise the newcomer is dropped. nearestTo
 * converts every stored peer into a PeerDistance, sorts ascending by XOR distance and returns at
 * most 30.
 */
package app.bridelin;

import node.NodeId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class PeerBucket {

    public final Set<PeerEntry> peers;

    public PeerBucket(ConcurrentHashMap.KeySetView<PeerEntry, ?> peers) {
        this.peers = peers;
    }

    @SuppressWarnings("SimplifyOptionalCallChains")
    public boolean addPeer(PeerEntry peer) {
        // ignore existing peers
        if (this.peers.contains(peer)) {
            return false;
        }

        if (this.peers.size() < 200) {
            return this.peers.add(peer);
        } else {
            // select random
            int index = new Random().nextInt(this.peers.size());
            Optional<PeerEntry> existingPeer = this.peers.stream().skip(index).findFirst();
            // The stream can come up empty if other threads shrank the set after its size was
            // read; the method then returns false.
            if (existingPeer.isPresent()) {
                PeerEntry oldPeer = existingPeer.get();
                if (!oldPeer.removable) {
                    return false;
                }
                // check if old peer is removable, remove and add our new one
                if (this.peers.remove(oldPeer)) {
                    return this.peers.add(peer);
                }
            }
        }
        return false;
    }

    /**
     * The distances are measured from the given target, not from the local node, so the same
     * bucket can rank its peers for any lookup key.
     */
    public List<PeerDistance> nearestTo(final NodeId target) {
        final ArrayList<PeerDistance> peers = new ArrayList<>();
        // measure distance between node target given
        this.peers.forEach(new PeerDistanceCollector(peers, target, 1));
        // sort them ascending
        Collections.sort(peers);
        // keep the 30 nearest
        return peers.stream().limit(30).collect(Collectors.toList());
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || getClass() != that.getClass()) return false;
        PeerBucket k = (PeerBucket) that;
        // Two buckets are equal when their peer sets are equal.
        return Arrays.equals(new Object[]{this.peers}, new Object[]{k.peers});
    }

    @Override
    public int hashCode() {
        return PeerBucket.class.hashCode() + Arrays.hashCode(new Object[]{this.peers}) * 31;
    }

    @Override
    public String toString() {
        final Object[] values = {this.peers};
        final String names = "e";
        // Yields the single label e, which is printed before the peer set.
        final String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(PeerBucket.class, builder, "[");
        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i]).append("=").append(values[i]);
            if (i != fields.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
