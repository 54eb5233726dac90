/*
 * Queries one peer for its neighbours and feeds the answer back into the shared nearest set. On
 * success the peer is marked queried, the returned peers are offered as distances, the peer is
 * persisted if the set changed, and another lookup round starts on this thread. On failure a
 * removable peer is dropped from the record store's bucket. The stored address statement then runs
 * unless the failure was a ConnectException, and the peer is marked unreachable.
 */
package app.bridelin;

import codec.AddressCodec;
import database.DatabaseSession;
import sql.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import libp2p.Connection;
import node.NodeId;
import app.peers.OperationHolder;
import app.peers.PeerAddressRepository;
import app.transition.PeerDiscoveryTask;

import java.net.ConnectException;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class PeerQueryTask implements Runnable {

    public final PeerDiscoveryTask transport;
    public final PeerDistance peer;
    public final NearestPeers nearest;
    public final NodeId localId;
    public final PeerRecordStore lookup;
    public final ExecutorService executor;

    public PeerQueryTask(PeerDiscoveryTask transport, PeerDistance peer, NearestPeers nearest, NodeId localId,
                         PeerRecordStore lookup, ExecutorService executor) {
        this.transport = transport;
        this.peer = peer;
        this.nearest = nearest;
        this.localId = localId;
        this.lookup = lookup;
        this.executor = executor;
    }

    @Override
    public void run() {
        // Returning here leaves the peer in the waiting state, so later rounds will not pick it
        // again.
        if (Thread.currentThread().isInterrupted()) return;
        // a ConnectException leaves the stored address record untouched
        boolean updateRecord = true;
        try {
            List<PeerEntry> remotePeers = transport.discover(peer.peer);
            // Set before the results are used, which also makes the peer evictable from the
            // nearest set.
            peer.state.set(PeerState.PeerQueried);
            if (!Thread.currentThread().isInterrupted()) {
                List<PeerDistance> distances = PeerLookups.toDistances(localId, remotePeers);
                if (PeerLookups.insertAll(nearest, distances)) lookup.persistRecord(peer);
                // Runs on this worker thread, which creates a nested pool and blocks until that
                // round finishes.
                PeerLookups.queryNearest(lookup, nearest, localId, transport);
            }
            // Skips the failure handling below.
            return;
        } catch (InterruptedException e) {
            // Shutting down the shared pool interrupts sibling tasks; this peer keeps its waiting
            // state.
            executor.shutdownNow();
            return;
        } catch (ConnectException e) {
            updateRecord = false;
        } catch (Throwable e) {
            // any other failure also marks the peer unreachable
        }
        final PeerEntry entry = peer.peer;
        if (entry.removable) {
            lookup.peers.peers.remove(entry);
        }
        if (updateRecord) {
            // run the stored address statement with the peer's encoded connection
            Connection connection = peer.peer.address;
            OperationHolder repository = ((PeerAddressRepository) lookup.repoProvider).peerAddresses.peerDao();
            ((DatabaseSession) repository.primary).b();
            SupportSQLiteStatement statement = ((SharedSQLiteStatement) repository.tertiary).c();
            byte[] encoded = AddressCodec.encode(connection);
            if (encoded == null) {
                statement.t(1);
            } else {
                statement.r(1, encoded);
            }
            try {
                ((DatabaseSession) repository.primary).c();
                try {
                    statement.o();
                    ((DatabaseSession) repository.primary).p();
                } finally {
                    ((DatabaseSession) repository.primary).l();
                }
            } finally {
                ((SharedSQLiteStatement) repository.tertiary).q(statement);
            }
        }
        // Reached on every failure path, after any removal and record update.
        peer.state.set(PeerState.PeerUnreachable);
    }
}
