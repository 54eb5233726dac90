// Stands in for appcompat's MenuItemHoverListener (hover enter n, hover exit s).
package androidx.appcompat.widget;

import android.view.MenuItem;

import menu.MenuBuilder;
import menu.MenuEntry;

public interface MenuItemHoverListener {
    void n(MenuBuilder menu, MenuEntry item);

    void s(MenuBuilder menu, MenuItem item);
}
