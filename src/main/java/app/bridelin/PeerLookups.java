/*
 * Static helpers that drive an iterative nearest-peer lookup. queryNearest takes up to five of the
 * nearest peers still in the heard state, marks them waiting and runs a PeerQueryTask for each on
 * a new pool sized to the processor count, then blocks until all finish. Each task inserts the
 * peers it learns through insertAll and calls queryNearest again, so rounds nest until no heard
 * peers are left among those kept.
 */
package app.bridelin;

import node.NodeId;
import app.transition.PeerDiscoveryTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public interface PeerLookups {

    public static boolean insertAll(NearestPeers peers, List<PeerDistance> candidates) {
        // True if at least one candidate was accepted; every candidate is still offered after a
        // success.
        boolean added = false;
        for (PeerDistance peer : candidates) {
            if (peers.offerPeer(peer)) {
                added = true;
            }
        }
        return added;
    }

    public static ArrayList<PeerDistance> toDistances(NodeId localId, List<PeerEntry> remotePeers) {
        final ArrayList<PeerDistance> distances = new ArrayList<>();
        remotePeers.forEach(new PeerDistanceCollector(distances, localId, 0));
        return distances;
    }

    public static void queryNearest(PeerRecordStore lookup, NearestPeers nearest, NodeId localId,
                                    PeerDiscoveryTask transport) {
        if (Thread.currentThread().isInterrupted()) return;
        final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        try {
            // iterate distinct peers in the order they are returned -> closer to far
            final List<PeerDistance> candidates = new ArrayList<>();
            int count = 0;
            // The skip set iterates in ascending distance, so the first heard entries found are
            // the closest unqueried ones.
            for (Iterator<PeerDistance> it = nearest.iterator(); it.hasNext(); ) {
                PeerDistance peer = it.next();
                if (peer.state.get() != PeerState.PeerHeard) continue;
                candidates.add(peer);
                count++;
                if (count == 5) break;
            }

            for (PeerDistance waiting : candidates) {
                // Marked before the task is submitted, so a later round that reads this state
                // skips the peer.
                waiting.state.set(PeerState.PeerWaiting);
                Runnable query = new PeerQueryTask(transport, waiting, nearest, localId, lookup, executor);
                executor.execute(query);
            }

            executor.shutdown();
            // Waits with practically no limit; a false result cancels the remaining tasks.
            if (!executor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
