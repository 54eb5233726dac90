/*
 * An immutable bundle of what a walk's queries share for dialing; the counter, the excluded set
 * and the executor are shared objects, so every query sees the same counts and exclusions.
 */
package app.net;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import connect.Connector;
import libp2p.PeerId;

/**
 * How a walk dials the peers it finds: through the connector, except the excluded peers, while
 * connected stays within limit; going past it stops the executor.
 */
public final class Dialer {
    public final Connector connector;
    public final Set<PeerId> excluded;
    /**
     * Shared across queries; its count is what limit is compared with.
     */
    public final AtomicInteger connected;
    public final int limit;
    public final ExecutorService executor;

    public Dialer(Connector connector, Set<PeerId> excluded, AtomicInteger connected, int limit,
                  ExecutorService executor) {
        this.connector = connector;
        this.excluded = excluded;
        this.connected = connected;
        this.limit = limit;
        this.executor = executor;
    }
}
