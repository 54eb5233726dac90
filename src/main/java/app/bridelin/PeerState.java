package app.bridelin;

/**
 * Lookups pick only PeerHeard peers. A query moves a peer to PeerWaiting, then to PeerQueried or
 * PeerUnreachable.
 */
public enum PeerState {
    /**
     * Peer was seen, but not queried yet
     */
    PeerHeard,

    /**
     * A task is currently querying this peer for other peers
     */
    PeerWaiting,

    /**
     * Peer was queried
     */
    PeerQueried,

    /**
     * Querying the peer failed
     */
    PeerUnreachable
}
