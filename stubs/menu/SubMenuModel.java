// Stands in for appcompat's SubMenuBuilder: the menu of an item, whose root is its parent's root.
package menu;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class SubMenuModel extends MenuBuilder implements SubMenu {
    public final MenuBuilder parent;
    public final MenuEntry item;
    public CharSequence headerTitle;
    public Drawable headerIcon;
    public View headerView;

    public SubMenuModel(MenuBuilder parent, MenuEntry item) {
        super(parent.context);
        this.parent = parent;
        this.item = item;
    }

    @Override
    public MenuBuilder getRootMenu() {
        return parent.getRootMenu();
    }

    @Override
    public boolean dispatchMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return super.dispatchMenuItemSelected(menu, item) || parent.dispatchMenuItemSelected(menu, item);
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        return setHeaderTitle(context.getString(titleRes));
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        headerTitle = title;
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        return setHeaderIcon(context.getDrawable(iconRes));
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        headerIcon = icon;
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        // Keeps any title and icon already set, while in appcompat's MenuBuilder a header view
        // clears them; each header change there also refreshes the menu's items, and here it only
        // stores the value.
        headerView = view;
        return this;
    }

    @Override
    public void clearHeader() {
        headerTitle = null;
        headerIcon = null;
        headerView = null;
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        item.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        item.setIcon(icon);
        return this;
    }

    @Override
    public MenuItem getItem() {
        return item;
    }
}
