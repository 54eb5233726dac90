// Stands in for androidx.sqlite's SupportSQLiteOpenHelper.Configuration.
package androidx.sqlite.db;

import android.content.Context;

import androidx.room.RoomOpenHelper;

public final class Configuration {
    public final Context context;
    public final String name;
    public final RoomOpenHelper callback;

    Configuration(Context context, String name, RoomOpenHelper callback) {
        this.context = context;
        this.name = name;
        this.callback = callback;
    }

    public static ConfigurationBuilder a(Context context) {
        return new ConfigurationBuilder(context);
    }
}
