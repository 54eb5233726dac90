// Stands in for appcompat's MenuBuilder: a Menu of MenuEntry items that tells its callback of
// item selections and mode changes, and its presenters of submenus and closing.
package menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

public class MenuBuilder implements Menu {
    public final Context context;
    public final ArrayList<MenuEntry> items = new ArrayList<>();
    public final ArrayList<PresenterCallback> presenters = new ArrayList<>();
    public MenuCallback callback;
    private boolean closing;

    public MenuBuilder(Context context) {
        this.context = context;
    }

    public MenuBuilder getRootMenu() {
        return this;
    }

    public boolean dispatchMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return callback != null && callback.onMenuItemSelected(menu, item);
    }

    /** Tells the callback that the menu's presentation changes (an overflow opens or closes). */
    public void changeMenuMode() {
        if (callback != null) {
            callback.onMenuModeChange(this);
        }
    }

    /** Flags: 1 keeps the menu open, 4 keeps it open when a submenu opens. */
    public boolean performItemAction(MenuItem item, int flags) {
        MenuEntry entry = (MenuEntry) item;
        if (entry == null || !entry.isEnabled()) {
            return false;
        }
        boolean invoked = entry.invoke();
        if (entry.subMenu != null) {
            if ((flags & 4) == 0) {
                close(false);
            }
            // Asks every presenter, where appcompat stops at the first that takes the submenu;
            // action views and action-provider submenus, which appcompat also handles here, are
            // not handled.
            for (PresenterCallback presenter : new ArrayList<>(presenters)) {
                invoked |= presenter.onOpenSubMenu(entry.subMenu);
            }
            if (!invoked) {
                close(true);
            }
        } else if ((flags & 1) == 0) {
            close(true);
        }
        return invoked;
    }

    public void close(boolean allMenusAreClosing) {
        if (closing) {
            return;
        }
        closing = true;
        for (PresenterCallback presenter : new ArrayList<>(presenters)) {
            presenter.onCloseMenu(this, allMenusAreClosing);
        }
        closing = false;
    }

    @Override
    public void close() {
        close(true);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        MenuEntry entry = new MenuEntry(this, groupId, itemId, order, title);
        int index = items.size();
        while (index > 0 && items.get(index - 1).order > order) {
            index--;
        }
        items.add(index, entry);
        return entry;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, context.getString(titleRes));
    }

    @Override
    public MenuItem add(CharSequence title) {
        return add(0, 0, 0, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(0, 0, 0, titleRes);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        MenuEntry entry = (MenuEntry) add(groupId, itemId, order, title);
        entry.subMenu = new SubMenuModel(this, entry);
        return entry.subMenu;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return addSubMenu(groupId, itemId, order, context.getString(titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return addSubMenu(0, 0, 0, title);
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return addSubMenu(0, 0, 0, titleRes);
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
                                Intent intent, int flags, MenuItem[] outSpecificItems) {
        // Throws, unlike appcompat, which adds an item for each activity that matches the intent.
        throw new UnsupportedOperationException("intent options");
    }

    @Override
    public void removeItem(int id) {
        // Removes every item with the id, whereas appcompat removes only the first.
        items.removeIf(item -> item.id == id);
    }

    @Override
    public void removeGroup(int groupId) {
        items.removeIf(item -> item.group == groupId);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        // The exclusive flag is ignored; appcompat sets it on each item of the group.
        for (MenuEntry item : items) {
            if (item.group == group) {
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (MenuEntry item : items) {
            if (item.group == group) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (MenuEntry item : items) {
            if (item.group == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        return items.stream().anyMatch(MenuEntry::isVisible);
    }

    @Override
    public MenuItem findItem(int id) {
        for (MenuEntry item : items) {
            if (item.id == id) {
                return item;
            }
            MenuItem found = item.subMenu == null ? null : item.subMenu.findItem(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return items.get(index);
    }

    // shortcut keys are not handled by this menu
    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return performItemAction(findItem(id), flags);
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }
}
