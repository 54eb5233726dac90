/*
 * Holds one stream's send credit in two volatile fields. offset starts at 0, so reserved bytes
 * count up from there toward limit.
 */
package quic.connection;

/** Send credit of one stream: the offset reserved so far and the peer's limit; both -1 once done. */
public final class FlowControl {
    public final ConnectionBase connection;
    public volatile long offset;
    public volatile long limit;

    public FlowControl(ConnectionBase connection, long limit) {
        this.connection = connection;
        this.limit = limit;
    }
}
