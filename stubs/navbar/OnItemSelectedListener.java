// Compile-only stand-in for Material's NavigationBarView.OnItemSelectedListener ([app-actions]).
package navbar;

import android.view.MenuItem;

public interface OnItemSelectedListener {
    boolean onNavigationItemSelected(MenuItem item);
}
