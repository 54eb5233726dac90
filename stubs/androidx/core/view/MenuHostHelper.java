// Stands in for androidx.core's MenuHostHelper as the toolbar calls it: it offers the selected item to the
// menu providers; none are added here, so it never takes the item and the toolbar's listener gets it.
package androidx.core.view;

import android.view.MenuItem;

public class MenuHostHelper {
    public boolean handleMenuItem(MenuItem item) {
        return false;
    }
}
