// Stands in for Room's InvalidationTracker: the tables a database holds and the observers told after each write.
package d1;

import database.DatabaseSession;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class s_2 {
    public final DatabaseSession database;
    public final String[] tables;
    public final List<Runnable> observers = new CopyOnWriteArrayList<>();

    public s_2(DatabaseSession database, Map shadowTables, Map viewTables, String... tables) {
        this.database = database;
        this.tables = tables;
    }

    public void addObserver(Runnable observer) {
        observers.add(observer);
    }
}
