// Stands in for WorkManager's WorkDatabase: the tables its DAOs here name.
package androidx.work.impl;

import callbacks.MigrationCallback;

import d1.e0_2;
import d1.h_2;
import d1.s_2;

import database.DatabaseSession;

import h1.c_2;
import h1.d_2;
import h1.f_2;

import java.util.HashMap;

public class WorkDatabase extends DatabaseSession {
    /** MD5 of the schema statements (MigrationCallback kind 0). */
    static final String HASH = "a5b5a3743c83c3fd550f843133bbbff2";

    @Override
    public f_2 f(h_2 config) {
        c_2 builder = d_2.a(config.a);
        builder.b = config.b;
        builder.c = new e0_2(config, new MigrationCallback(this, 1, 0), HASH, HASH);
        return config.c.e(builder.a());
    }

    @Override
    public s_2 e() {
        return new s_2(this, new HashMap<>(), new HashMap<>(), "Dependency", "Preference", "SystemIdInfo", "WorkProgress");
    }
}
