// Stands in for appcompat's ToolbarActionBar: a toolbar as the action bar whose
// menu clicks and mode changes go to the window callback through app.dispatch.MenuCallbackAdapter.
package app.dispatch;

import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import menu.MenuBuilder;

public class ToolbarActionBar {
    public final DecorToolbar decorToolbar;
    public final Window.Callback windowCallback;

    public ToolbarActionBar(Toolbar toolbar, Window.Callback windowCallback) {
        this.decorToolbar = new DecorToolbar(toolbar);
        this.windowCallback = windowCallback;
        MenuCallbackAdapter callbacks = new MenuCallbackAdapter(this);
        toolbar.M = callbacks;
        toolbar.e.z = callbacks;
    }

    /** Fills the toolbar's menu from the window callback's options menu; a refused menu stays empty. */
    public void populateOptionsMenu() {
        MenuBuilder menu = decorToolbar.toolbar.getMenu();
        menu.clear();
        if (!windowCallback.onCreatePanelMenu(0, menu) || !windowCallback.onPreparePanel(0, null, menu)) {
            menu.clear();
        }
    }

    /** Stands in for appcompat's ToolbarWidgetWrapper: the toolbar behind the action bar. */
    public static final class DecorToolbar {
        public final Toolbar toolbar;

        public DecorToolbar(Toolbar toolbar) {
            this.toolbar = toolbar;
        }
    }
}
