// Stands in for the delayed task of appcompat's CascadingMenuPopup hover listener: closes the next menu of the
// cascade, then opens the hovered item's submenu.
package menu;

import app.dispatch.CompatDelegate;

public class HoverRunnable implements Runnable {
    public final CompatDelegate listener;
    public final PopupInfo next;
    public final MenuEntry item;
    public final MenuBuilder menu;
    public final int kind;

    public HoverRunnable(CompatDelegate listener, PopupInfo next, MenuEntry item, MenuBuilder menu, int kind) {
        this.listener = listener;
        this.next = next;
        this.item = item;
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (next != null) {
            // Closes without the close-immediately flag that appcompat sets on the popup around
            // this call.
            next.menu.close(false);
        }
        if (item.isEnabled() && item.hasSubMenu()) {
            menu.performItemAction(item, 4);
        }
    }
}
