/*
 * Selects connection id entries whose state is 1, a value that neither StateCallback kind sets.
 */
package quic.connection;

import java.util.function.Predicate;

/** Whether a connection id entry is new (state 1). */
public final class StateFilter implements Predicate<Object> {
    public final int kind;

    public StateFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object o) {
        // Throws ClassCastException for anything other than a ConnectionIdEntry.
        ConnectionIdEntry e = (ConnectionIdEntry) o;
        return e.state == 1;
    }
}
