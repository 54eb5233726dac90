// Stands in for Room's DatabaseConfiguration.
package d1;

import android.content.Context;

import h1.f_2;

public final class h_2 {
    public final Context a;
    /** The database file name. */
    public final String b;
    /** Makes the open helper. */
    public final f_2.Factory c;

    public h_2(Context context, String name, f_2.Factory factory) {
        a = context;
        b = name;
        c = factory;
    }
}
