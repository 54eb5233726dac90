// Stands in for androidx.sqlite's SupportSQLiteOpenHelper.Configuration.Builder.
package h1;

import android.content.Context;

import d1.RoomOpenHelper;

public final class ConfigurationBuilder {
    public final Context context;
    /** The database file name. */
    public String b;
    public RoomOpenHelper c;

    ConfigurationBuilder(Context context) {
        this.context = context;
    }

    public Configuration a() {
        return new Configuration(context, b, c);
    }
}
