// Stands in for androidx.sqlite's SupportSQLiteOpenHelper.Configuration.
package h1;

import android.content.Context;

import d1.e0_2;

public final class d_2 {
    public final Context context;
    public final String name;
    public final e0_2 callback;

    d_2(Context context, String name, e0_2 callback) {
        this.context = context;
        this.name = name;
        this.callback = callback;
    }

    public static c_2 a(Context context) {
        return new c_2(context);
    }
}
