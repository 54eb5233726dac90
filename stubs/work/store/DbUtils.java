// Stands in for Room's DBUtil and androidx.core's Preconditions.
package work.store;

import android.database.Cursor;

import database.DatabaseSession;
import database.SqlStatement;

public final class DbUtils {
    private DbUtils() {
    }

    public static Cursor query(DatabaseSession db, SqlStatement query) {
        return db.h().y().query(query.sql, query.args);
    }

    public static Cursor W(DatabaseSession db, SqlStatement query) {
        return query(db, query);
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * A null message becomes the text "null", unlike androidx Preconditions, which passes it
     * unchanged.
     */
    public static void checkState(Object message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }
}
