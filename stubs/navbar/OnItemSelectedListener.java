// Stands in for Material's NavigationBarView.OnItemSelectedListener.
package navbar;

import android.view.MenuItem;

public interface OnItemSelectedListener {
    boolean onNavigationItemSelected(MenuItem item);
}
