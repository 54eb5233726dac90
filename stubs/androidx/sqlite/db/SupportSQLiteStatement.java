// Stands in for androidx.sqlite's SupportSQLiteStatement, over SQLiteStatement.
package androidx.sqlite.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

public final class SupportSQLiteStatement {
    public final SQLiteStatement statement;

    public SupportSQLiteStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void l(int index, long value) {
        statement.bindLong(index, value);
    }

    public void r(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    public void t(int index) {
        statement.bindNull(index);
    }

    /** Binds a value by its type: null, number, boolean, text or blob. */
    public void bind(int index, Object value) {
        DatabaseUtils.bindObjectToProgram(statement, index, value);
    }

    public int o() {
        return statement.executeUpdateDelete();
    }

    public long z() {
        return statement.executeInsert();
    }
}
