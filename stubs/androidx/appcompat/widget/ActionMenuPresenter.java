// Stands in for appcompat's ActionMenuPresenter: the menu (g), its callback (i), the open submenu's item id (C)
// and the overflow popup listing the visible items (l() = isOverflowMenuShowing).
package androidx.appcompat.widget;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

import menu.MenuBuilder;
import menu.MenuEntry;
import menu.PresenterCallback;

public class ActionMenuPresenter implements PresenterCallback {
    public final View anchor;
    public final MenuBuilder g;
    public PresenterCallback i;
    public int C;
    public ListPopupWindow popup;

    public ActionMenuPresenter(View anchor, MenuBuilder menu) {
        this.anchor = anchor;
        this.g = menu;
        menu.presenters.add(this);
    }

    public boolean l() {
        return popup != null && popup.isShowing();
    }

    public boolean showOverflowMenu() {
        if (l() || !g.hasVisibleItems()) {
            return false;
        }
        ArrayList<MenuEntry> shown = new ArrayList<>();
        ArrayList<CharSequence> titles = new ArrayList<>();
        // Every visible item is listed here, while appcompat's overflow lists only the items not
        // shown as action buttons.
        for (MenuEntry item : g.items) {
            if (item.isVisible()) {
                shown.add(item);
                titles.add(item.getTitle());
            }
        }
        popup = new ListPopupWindow(anchor.getContext());
        popup.setAnchorView(anchor);
        popup.setAdapter(new ArrayAdapter<>(anchor.getContext(), android.R.layout.simple_list_item_1, titles));
        popup.setOnItemClickListener((list, view, position, id) -> g.performItemAction(shown.get(position), 0));
        popup.show();
        return true;
    }

    public boolean hideOverflowMenu() {
        if (!l()) {
            return false;
        }
        popup.dismiss();
        return true;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        hideOverflowMenu();
        if (i != null) {
            i.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        return i != null && i.onOpenSubMenu(subMenu);
    }
}
