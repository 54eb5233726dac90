// Stands in for the navigation bar's MenuBuilder.Callback under the method names FilesActionHandler implements.
package listeners;

import android.view.MenuItem;

import menu.MenuBuilder;

public interface ItemSelectionListener {
    boolean onNavigationItemSelected(MenuBuilder menu, MenuItem item);

    void onMenuPrepared(MenuBuilder menu);
}
