// Stands in for androidx.sqlite's SupportSQLiteOpenHelper.Configuration.Builder.
package androidx.sqlite.db;

import android.content.Context;

import androidx.room.RoomOpenHelper;

public final class ConfigurationBuilder {
    public final Context context;
    /** The database file name. */
    public String b;
    public RoomOpenHelper c;

    ConfigurationBuilder(Context context) {
        this.context = context;
    }

    /**
     * Has no null-callback check, unlike the library's build.
     */
    public Configuration a() {
        return new Configuration(context, b, c);
    }
}
