/*
 * An immutable holder handed to each query of a walk; because seen and dialer are shared objects,
 * what one query adds the others see.
 */
package app.results;

import java.util.Set;

import app.net.Dialer;
import libp2p.Connection;

/** What the queries of one walk share: the addresses seen so far and the dialer of new peers. */
public final class ResultCollector {
    public final Set<Connection> seen;
    public final Dialer dialer;

    public ResultCollector(Set<Connection> seen, Dialer dialer) {
        this.seen = seen;
        this.dialer = dialer;
    }
}
