/*
 * Stores the peer's connection ids in the inherited set, starting it at construction with one
 * entry built from the given bytes, and tracks retirePriorTo.
 */
package quic.connection;

/**
 * The peer's connection ids, starting with the one given at sequence number 0. retirePriorTo is
 * volatile so a write is visible to other threads.
 */
public final class PeerConnectionIds extends registry.ConnectionIdSet {
    public volatile int retirePriorTo;

    public PeerConnectionIds(byte bytes[]) {
        super(new ConnectionIdEntry(0, bytes, null, 2));
    }
}
