// Compile-only stand-in for the navigation bar's MenuBuilder.Callback as FilesActionHandler implements it ([app-actions]).
package listeners;

import android.view.MenuItem;

import menu.MenuBuilder;

public interface ItemSelectionListener {
    boolean onNavigationItemSelected(MenuBuilder menu, MenuItem item);

    void onMenuPrepared(MenuBuilder menu);
}
