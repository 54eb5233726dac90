/*
 * Reads peer addresses from the Peer table through the DAO that Peers provides, decoding each
 * stored blob with AddressCodec. The DAO's primary slot serves as the database session for the
 * query.
 */
package app.peers;

import android.database.Cursor;

import codec.AddressCodec;

import java.util.ArrayList;

import net.PeerStore;

import database.DatabaseSession;
import database.SqlStatement;

import work.store.DbUtils;

import threads.odin.data.peers.Peers;

public final class PeerAddressRepository implements PeerStore {

    /**
     * Shared instance slot; volatile so a value written by one thread is seen by others.
     */
    public static volatile PeerAddressRepository INSTANCE = null;
    public final Peers peerAddresses;

    public PeerAddressRepository(Peers peerAddresses) {
        this.peerAddresses = peerAddresses;
    }

    public final ArrayList getRandomAddresses() {
        OperationHolder dao = peerAddresses.peerDao();
        SqlStatement query = SqlStatement.acquire("SELECT peeraddr FROM Peer ORDER BY RANDOM() LIMIT ?", 1);
        // Binds the single LIMIT placeholder, so at most 30 randomly ordered rows come back.
        query.bindLong(1, 30);
        ((DatabaseSession) dao.primary).assertNotSuspendingTransaction();
        Cursor cursor = DbUtils.query((DatabaseSession) dao.primary, query);
        ArrayList list;
        try {
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL column is passed on to the decoder as null rather than skipped.
                list.add(AddressCodec.decode(cursor.isNull(0) ? null : cursor.getBlob(0)));
            }
        } finally {
            // Runs even when decoding throws, so the cursor is closed and the statement released
            // on every path.
            cursor.close();
            query.release();
        }
        return list;
    }
}
