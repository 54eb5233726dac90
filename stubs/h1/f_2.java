// Stands in for androidx.sqlite's SupportSQLiteOpenHelper, over SQLiteOpenHelper.
package h1;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import d1.e0_2;

public final class f_2 extends SQLiteOpenHelper {
    public interface Factory {
        f_2 e(d_2 configuration);
    }

    public final e0_2 callback;

    public f_2(d_2 configuration) {
        super(configuration.context, configuration.name, null, configuration.callback.delegate.version);
        callback = configuration.callback;
    }

    /** The writable database, opened (and created or checked) on first use. */
    public b_2 y() {
        return new b_2(getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        callback.onCreate(new b_2(db));
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        callback.onOpen(new b_2(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onUpgrade(new b_2(db), oldVersion, newVersion);
    }
}
