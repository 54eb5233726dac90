// Stands in for Room's ObserverWrapper: an observer with the tables it watches.
package invalidation;

import java.util.HashSet;
import java.util.Set;

public class ObserverEntry {
    public final TableObserver observer;
    public final String[] tableNames;

    public ObserverEntry(TableObserver observer, String[] tableNames) {
        this.observer = observer;
        this.tableNames = tableNames;
    }

    /** Tells the observer which of its tables are among the names (in any case), if any is. */
    public void notifyByTableNames(String[] tables) {
        Set<String> invalidated = new HashSet<>();
        for (String table : tables) {
            for (String name : tableNames) {
                if (name.equalsIgnoreCase(table)) {
                    invalidated.add(name);
                }
            }
        }
        if (!invalidated.isEmpty()) {
            observer.onInvalidated(invalidated);
        }
    }
}
