// Stands in for androidx.sqlite's SupportSQLiteOpenHelper, over SQLiteOpenHelper.
package androidx.sqlite.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.room.RoomOpenHelper;

public final class SupportSQLiteOpenHelper extends SQLiteOpenHelper {
    public interface Factory {
        SupportSQLiteOpenHelper e(Configuration configuration);
    }

    public final RoomOpenHelper callback;

    public SupportSQLiteOpenHelper(Configuration configuration) {
        super(configuration.context, configuration.name, null, configuration.callback.delegate.version);
        callback = configuration.callback;
    }

    /** The writable database, opened (and created or checked) on first use. */
    public SupportSQLiteDatabase y() {
        return new SupportSQLiteDatabase(getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        callback.onCreate(new SupportSQLiteDatabase(db));
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        callback.onOpen(new SupportSQLiteDatabase(db));
    }

    /**
     * No onDowngrade is routed here, so a lower version fails in SQLiteOpenHelper instead of
     * reaching the callback, as androidx.sqlite does.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onUpgrade(new SupportSQLiteDatabase(db), oldVersion, newVersion);
    }
}
