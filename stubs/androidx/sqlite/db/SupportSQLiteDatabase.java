// Stands in for androidx.sqlite's SupportSQLiteDatabase, over SQLiteDatabase.
package androidx.sqlite.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

public final class SupportSQLiteDatabase {
    public final SQLiteDatabase db;

    public SupportSQLiteDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public void k(String sql) {
        db.execSQL(sql);
    }

    public Cursor A(String sql) {
        return db.rawQuery(sql, null);
    }

    public boolean C() {
        return db.inTransaction();
    }

    public SupportSQLiteStatement compile(String sql) {
        return new SupportSQLiteStatement(db.compileStatement(sql));
    }

    /** Runs a query with its values bound by type (null, number, text or blob). */
    public Cursor query(String sql, Object[] args) {
        return db.rawQueryWithFactory((database, driver, table, query) -> {
            // A null args array throws here, where the library treats it as no arguments.
            for (int i = 0; i < args.length; i++) {
                DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
            }
            return new SQLiteCursor(driver, table, query);
        }, sql, null, null);
    }
}
