// Stands in for androidx.sqlite's SupportSQLiteOpenHelper.Configuration.Builder.
package h1;

import android.content.Context;

import d1.e0_2;

public final class c_2 {
    public final Context context;
    /** The database file name. */
    public String b;
    public e0_2 c;

    c_2(Context context) {
        this.context = context;
    }

    public d_2 a() {
        return new d_2(context, b, c);
    }
}
