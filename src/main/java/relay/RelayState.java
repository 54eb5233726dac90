/*
 * Tracks a joined stream, the wall-clock time in milliseconds when this state was created, and a
 * byte counter that starts at zero.
 */
package relay;

import quic.connection.Stream;

/** The stream a relayed stream is joined with, and what was forwarded since when. */
public final class RelayState {
    public final Stream stream;
    public final long createdAt = System.currentTimeMillis();
    public long forwardedBytes;

    public RelayState(Stream stream) {
        this.stream = stream;
    }
}
