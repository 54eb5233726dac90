/*
 * Keeps a size-bounded set of peers sorted by XOR distance for one lookup. Every add goes through
 * offerPeer, which holds a single lock while it decides. Until the set holds 30 entries, any new
 * distance is accepted; after that, a peer gets in only if it is strictly closer than the current
 * farthest entry. That farthest entry is dropped only if it is already queried or unreachable, so
 * the set can grow past 30 while far peers are still heard or waiting.
 */
package app.bridelin;

import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.locks.ReentrantLock;

public final class NearestPeers extends ConcurrentSkipListSet<PeerDistance> {

    public final ReentrantLock lock;
    public final int capacity;

    public NearestPeers() {
        this.lock = new ReentrantLock();
        // hard-code to 30
        this.capacity = 0x1E;
    }

    /**
     * Routed through offerPeer so that a plain add also respects the bound and the lock.
     */
    @Override
    public boolean add(PeerDistance e) {
        return offerPeer(e);
    }

    public boolean offerPeer(PeerDistance peer) {
        boolean added;
        lock.lock();
        try {
            // Checked under the lock, so two threads cannot both see room at 29 and push the set
            // to 31 through this path.
            final int curr = size();
            if (curr < this.capacity)
                return super.add(peer);

            final PeerDistance last = this.last();
            Objects.requireNonNull(last);

            // A result of zero also rejects the peer, because the skip set orders only by distance
            // and would treat an equal distance as a duplicate anyway.
            final int dists = peer.distance.compareTo(last.distance);
            // rejection by priority
            if (dists >= 0) {
                return false;
            }

            // eviction & insertion
            added = super.add(peer);
            // The old farthest entry stays while it is heard or waiting, so it can still be
            // queried.
            if (added) {
                final PeerState peerState = last.state.get();
                if (peerState == PeerState.PeerUnreachable || peerState == PeerState.PeerQueried) {
                    remove(last);
                }
            }
        } finally {
            lock.unlock();
        }

        return added;
    }
}
