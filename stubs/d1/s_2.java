// Stands in for Room's InvalidationTracker: the tables a database holds.
package d1;

import database.DatabaseSession;

import java.util.Map;

public final class s_2 {
    public final DatabaseSession database;
    public final String[] tables;

    public s_2(DatabaseSession database, Map shadowTables, Map viewTables, String... tables) {
        this.database = database;
        this.tables = tables;
    }
}
