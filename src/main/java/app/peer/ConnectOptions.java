/*
 * An immutable pair of dial flags, fixed in the constructor and only read afterwards.
 */
package app.peer;

/** How a peer is dialed: whether the connection is kept, and whether the peer may leave the routing table. */
public final class ConnectOptions {
    public final boolean keep;
    public final boolean removable;

    public ConnectOptions(boolean keep, boolean removable) {
        this.keep = keep;
        this.removable = removable;
    }
}
