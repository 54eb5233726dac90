/*
 * Pairs one connection id with its sequence number, reset token and state; the id, token and state
 * are volatile and may change after creation.
 */
package quic.connection;

/** A connection id with its sequence number, reset token and state (1 new, 2 in use, 3 used, 4 retired). */
public final class ConnectionIdEntry implements Comparable<ConnectionIdEntry> {
    public final int sequenceNumber;
    public volatile byte[] id;
    public volatile byte[] resetToken;
    public volatile int state;

    public ConnectionIdEntry(int sequenceNumber, byte[] id, byte[] resetToken, int state) {
        this.sequenceNumber = sequenceNumber;
        this.id = id;
        this.resetToken = resetToken;
        this.state = state;
    }

    @Override
    public int compareTo(ConnectionIdEntry other) {
        // Ordered by sequence number only, so two entries with the same number compare equal
        // whatever their ids.
        return Integer.compare(sequenceNumber, other.sequenceNumber);
    }
}
