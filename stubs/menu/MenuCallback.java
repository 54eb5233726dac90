// Stands in for appcompat's MenuBuilder.Callback under both of its method-name pairs: onMenuItemSelected and
// onMenuModeChange (CompatDelegate, MenuCallbackAdapter), onNavigationItemSelected and onMenuPrepared
// (FilesActionHandler); an implementation overrides one pair and the other pair calls it.
package menu;

import android.view.MenuItem;

public interface MenuCallback {
    default boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return onNavigationItemSelected(menu, item);
    }

    default void onMenuModeChange(MenuBuilder menu) {
        onMenuPrepared(menu);
    }

    default boolean onNavigationItemSelected(MenuBuilder menu, MenuItem item) {
        return false;
    }

    default void onMenuPrepared(MenuBuilder menu) {
    }
}
