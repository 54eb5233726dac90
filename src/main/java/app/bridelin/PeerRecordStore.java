/*
 * Keeps a peer bucket beside the host and a peer-address repository, and persists peers as they
 * are added. persistRecord first adds the entry's peer to the in-memory bucket. Only when addPeer
 * reports success and the peer is flagged removable is its address inserted into the database,
 * inside one transaction.
 */
package app.bridelin;

import androidx.annotation.NonNull;

import database.DatabaseSession;
import database.EntityInsertionAdapter;

import app.service.ConnectionEvents;
import net.PeerStore;

import app.peers.OperationHolder;
import app.peers.PeerAddressRepository;
import app.peers.ValueHolder;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class PeerRecordStore {
    public final ConnectionEvents host;


    public final PeerStore repoProvider;

    public final PeerBucket peers;
    public final ReentrantLock lock = new ReentrantLock();

    public PeerRecordStore(ConnectionEvents host,
                               @NonNull PeerAddressRepository repoProvider) {
        this.host = host;
        this.repoProvider = repoProvider;
        // The bucket is backed by a concurrent key set, so peers can be added from several
        // threads.
        this.peers = new PeerBucket(ConcurrentHashMap.newKeySet());
    }

    public final void persistRecord(@NonNull PeerDistance entry) {

        // When addPeer returns false, nothing is written to the database.
        if (this.peers.addPeer(entry.peer)) {
            if (entry.peer.removable) {
                OperationHolder op = ((PeerAddressRepository) repoProvider).peerAddresses.peerDao();
                ValueHolder value = new ValueHolder(entry.peer.address);
                ((DatabaseSession) op.primary).assertNotMainThread();
                ((DatabaseSession) op.primary).beginTransaction();
                // If insert throws, setTransactionSuccessful is skipped, endTransaction still runs
                // in finally, and the exception then leaves the method.
                try {
                    ((EntityInsertionAdapter) op.secondary).insert(value);
                    ((DatabaseSession) op.primary).setTransactionSuccessful();
                } finally {
                    ((DatabaseSession) op.primary).endTransaction();
                }
            }
        }
    }
}
