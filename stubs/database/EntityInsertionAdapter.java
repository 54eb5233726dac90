// Stands in for Room's EntityInsertionAdapter.
package database;

import androidx.sqlite.db.SupportSQLiteStatement;

import sql.SharedSQLiteStatement;

public abstract class EntityInsertionAdapter extends SharedSQLiteStatement {

    public EntityInsertionAdapter(DatabaseSession database) {
        super(database);
    }

    /** Binds the entity's columns to the insert statement. */
    public abstract void t(SupportSQLiteStatement statement, Object entity);

    public final long insert(Object entity) {
        SupportSQLiteStatement statement = c();
        try {
            t(statement, entity);
            return statement.z();
        } finally {
            q(statement);
        }
    }
}
