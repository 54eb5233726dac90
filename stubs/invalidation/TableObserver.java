// Stands in for Room's InvalidationTracker.Observer: told the names of the invalidated tables it watches.
package invalidation;

import java.util.Set;

public interface TableObserver {
    void onInvalidated(Set<String> tables);

    /** A remote observer passes a write on to the other instances of its database. */
    default boolean isRemote() {
        return false;
    }
}
