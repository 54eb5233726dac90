// Stands in for Room's RoomDatabase.
package database;

import android.content.Context;
import android.os.Looper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DatabaseSession {
    private SupportSQLiteOpenHelper openHelper;
    private InvalidationTracker invalidationTracker;

    /** Opens the database class (its _Impl when abstract) under the given file name. */
    public static <T extends DatabaseSession> T build(Context context, Class<T> type, String name) {
        try {
            Class<?> impl = Modifier.isAbstract(type.getModifiers()) ? Class.forName(type.getName() + "_Impl") : type;
            DatabaseSession db = (DatabaseSession) impl.getDeclaredConstructor().newInstance();
            db.openHelper = db.f(new DatabaseConfiguration(context, name, SupportSQLiteOpenHelper::new));
            db.invalidationTracker = db.e();
            return type.cast(db);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    public abstract SupportSQLiteOpenHelper f(DatabaseConfiguration config);

    public abstract InvalidationTracker e();

    /** clearAllTables: the databases that have one override it. */
    public void d() {
    }

    /** Type converters each DAO needs; none unless a database names them. */
    public Map j() {
        return Collections.emptyMap();
    }

    public Set i() {
        return Collections.emptySet();
    }

    public List g(LinkedHashMap autoMigrationSpecs) {
        return Collections.emptyList();
    }

    public final InvalidationTracker getInvalidationTracker() {
        return invalidationTracker;
    }

    public final SupportSQLiteOpenHelper h() {
        return openHelper;
    }

    public final void a() {
        // There is no allowMainThreadQueries exemption here, so any call on the main looper's
        // thread throws. Room lets a database built with that option pass.
        if (Looper.getMainLooper() != null && Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread");
        }
    }

    public final void assertNotMainThread() {
        a();
    }

    /** Opens the file if it is not open yet (creating or checking its schema). */
    public final void b() {
        h().y();
    }

    public final void ensureOpen() {
        b();
    }

    public final void assertNotSuspendingTransaction() {
        // This stub only opens the database. Room's version instead checks that the call is not on
        // a context inherited from a suspending transaction.
        b();
    }

    public final void c() {
        h().y().db.beginTransaction();
    }

    public final void beginTransaction() {
        c();
    }

    public final void p() {
        h().y().db.setTransactionSuccessful();
    }

    public final void setTransactionSuccessful() {
        p();
    }

    /** Ends the transaction; when it was the outermost one, the invalidation observers run (on this thread). */
    public final void l() {
        h().y().db.endTransaction();
        if (!h().y().db.inTransaction()) {
            invalidationTracker.refresh();
        }
    }

    public final void endTransaction() {
        l();
    }

    public final void close() {
        openHelper.close();
    }
}
