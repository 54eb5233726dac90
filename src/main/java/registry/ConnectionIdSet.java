/*
 * Keeps one side's connection ids in a sorted concurrent set, which subclasses start with a first
 * entry. Lookups scan the set in its order, and the entries' own ordering defines that order.
 */
package registry;

import java.util.concurrent.ConcurrentSkipListSet;

import quic.connection.ConnectionIdEntry;

/** The connection ids of one side, by sequence number. */
public abstract class ConnectionIdSet {
    public final ConcurrentSkipListSet<ConnectionIdEntry> entries = new ConcurrentSkipListSet<>();

    protected ConnectionIdSet(ConnectionIdEntry first) {
        entries.add(first);
    }

    /**
     * Scans the set in order and returns null when no entry has the number.
     */
    public final ConnectionIdEntry find(int sequenceNumber) {
        for (ConnectionIdEntry entry : entries) {
            if (entry.sequenceNumber == sequenceNumber) {
                return entry;
            }
        }
        return null;
    }

    /** The ids not retired. */
    public final int activeCount() {
        // Entries in state 4 are left out of the count.
        return (int) entries.stream().filter(e -> e.state != 4).count();
    }

    /** The id in use. */
    public final byte[] currentId() {
        for (ConnectionIdEntry entry : entries) {
            // The first entry in state 2, in set order, wins; when there is none, the lowest entry
            // stands in.
            if (entry.state == 2) {
                return entry.id;
            }
        }
        return entries.first().id;
    }

    /** The id of sequence number 0, the one the handshake ran with. */
    public final byte[] initialId() {
        // first() throws NoSuchElementException on an empty set; the constructor adds one entry,
        // so the set starts non-empty.
        return entries.first().id;
    }
}
