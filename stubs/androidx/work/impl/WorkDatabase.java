// Stands in for WorkManager's WorkDatabase: the tables its DAOs here name.
package androidx.work.impl;

import callbacks.MigrationCallback;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import database.DatabaseSession;

import androidx.sqlite.db.Configuration;
import androidx.sqlite.db.ConfigurationBuilder;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

public class WorkDatabase extends DatabaseSession {
    /** MD5 of the schema statements (MigrationCallback kind 0). */
    static final String HASH = "a5b5a3743c83c3fd550f843133bbbff2";

    @Override
    public SupportSQLiteOpenHelper f(DatabaseConfiguration config) {
        ConfigurationBuilder builder = Configuration.a(config.a);
        builder.b = config.b;
        builder.c = new RoomOpenHelper(config, new MigrationCallback(this, 1, 0), HASH, HASH);
        return config.c.e(builder.a());
    }

    @Override
    public InvalidationTracker e() {
        // Only these four of WorkManager's tables are tracked here; WorkSpec, WorkTag and others
        // are not.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "Dependency", "Preference", "SystemIdInfo", "WorkProgress");
    }
}
