// Stands in for Room's RoomOpenHelper: creates the schema with its identity hash, checks it on open.
package androidx.room;

import android.database.Cursor;

import callbacks.MigrationCallback;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class RoomOpenHelper {
    public final MigrationCallback delegate;
    public final String identityHash;
    public final String legacyHash;

    public RoomOpenHelper(DatabaseConfiguration config, MigrationCallback delegate, String identityHash, String legacyHash) {
        this.delegate = delegate;
        this.identityHash = identityHash;
        this.legacyHash = legacyHash;
    }

    public void onCreate(SupportSQLiteDatabase db) {
        delegate.createAllTables(db);
        db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{identityHash});
    }

    public void onOpen(SupportSQLiteDatabase db) {
        String hash = null;
        // Fails if room_master_table is missing, which Room checks for first.
        try (Cursor cursor = db.A("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1")) {
            if (cursor.moveToFirst()) {
                hash = cursor.getString(0);
            }
        }
        if (!identityHash.equals(hash) && !legacyHash.equals(hash)) {
            throw new IllegalStateException("Room cannot verify the data integrity: expected identity hash "
                    + identityHash + ", found " + hash);
        }
    }

    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        // Always throws, where Room would first try registered migrations or a destructive
        // fallback.
        throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion + " was required but not found");
    }
}
