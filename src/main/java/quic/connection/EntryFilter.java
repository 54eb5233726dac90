/*
 * Accepts any connection id entry whose state is not 4. An argument that is not a
 * ConnectionIdEntry throws ClassCastException.
 */
package quic.connection;

import java.util.function.Predicate;

/** Whether a connection id entry is not retired. */
public final class EntryFilter implements Predicate<Object> {
    public final int kind;

    public EntryFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object o) {
        ConnectionIdEntry e = (ConnectionIdEntry) o;
        return e.state != 4;
    }
}
