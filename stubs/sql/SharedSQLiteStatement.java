// Stands in for Room's SharedSQLiteStatement.
package sql;

import database.DatabaseSession;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class SharedSQLiteStatement {
    public final DatabaseSession database;

    public SharedSQLiteStatement(DatabaseSession database) {
        this.database = database;
    }

    public abstract String createQuery();

    /** Acquires a compiled statement; hand it back with q. */
    public SupportSQLiteStatement c() {
        database.b();
        // Compiles a new statement on every call, while Room's SharedSQLiteStatement keeps one
        // compiled statement and reuses it whenever it is not in use.
        return database.h().y().compile(createQuery());
    }

    public void q(SupportSQLiteStatement statement) {
        statement.statement.close();
    }

    /** Binds args in order and runs the statement in a transaction; gives the changed row count. */
    public final int execute(Object... args) {
        SupportSQLiteStatement statement = c();
        try {
            for (int i = 0; i < args.length; i++) {
                statement.bind(i + 1, args[i]);
            }
            database.c();
            try {
                int count = statement.o();
                database.p();
                return count;
            } finally {
                database.l();
            }
        } finally {
            q(statement);
        }
    }
}
