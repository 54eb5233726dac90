// Stands in for Room's DatabaseConfiguration.
package androidx.room;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Keeps only the context, name and factory of Room's settings.
 */
public final class DatabaseConfiguration {
    public final Context a;
    /** The database file name. */
    public final String b;
    /** Makes the open helper. */
    public final SupportSQLiteOpenHelper.Factory c;

    public DatabaseConfiguration(Context context, String name, SupportSQLiteOpenHelper.Factory factory) {
        a = context;
        b = name;
        c = factory;
    }
}
