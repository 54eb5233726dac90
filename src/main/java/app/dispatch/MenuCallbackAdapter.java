/*
 * Connects a toolbar's menu events to the window callback of its ToolbarActionBar owner.
 */
package app.dispatch;

import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import menu.MenuBuilder;
import menu.MenuCallback;

public final class MenuCallbackAdapter implements Toolbar.OnMenuItemClickListener, MenuCallback {
    public final ToolbarActionBar owner;

    public MenuCallbackAdapter(ToolbarActionBar owner) {
        this.owner = owner;
    }

    /**
     * If the main ActionMenuView's x presenter reports l() true, the panel is reported closed with
     * feature 108. Otherwise it is reported opened only when onPreparePanel for the options panel
     * accepts the menu.
     */
    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
        boolean overflowShowing = false;
        ToolbarActionBar actionBar = owner;
        ActionMenuView mainMenuView = actionBar.decorToolbar.toolbar.e;
        if (mainMenuView != null && mainMenuView.x != null && mainMenuView.x.l()) {
            overflowShowing = true;
        }
        Window.Callback cb = actionBar.windowCallback;
        if (overflowShowing) {
            cb.onPanelClosed(108, menu);
        } else if (cb.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            cb.onMenuOpened(108, menu);
        }
    }

    /**
     * Always declines, which leaves item selection to other handlers.
     */
    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return false;
    }
}
