// Stands in for Room's DatabaseConfiguration.
package d1;

import android.content.Context;

import h1.SupportSQLiteOpenHelper;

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
