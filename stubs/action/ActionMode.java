// Stands in for appcompat's ActionMode over the framework's: the callback fills a MenuBuilder, whose items the
// framework mode shows; taps and the end of the mode go back to the callback.
package action;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import menu.MenuBuilder;
import menu.MenuEntry;

public class ActionMode {
    public final ActionModeCallback callback;
    public final MenuBuilder menu;
    public android.view.ActionMode mode;

    ActionMode(Activity activity, ActionModeCallback callback) {
        this.callback = callback;
        menu = new MenuBuilder(activity);
    }

    /** Starts the mode in the activity's window (appcompat's startSupportActionMode); null when it does not start. */
    public static ActionMode start(Activity activity, ActionModeCallback callback) {
        ActionMode actionMode = new ActionMode(activity, callback);
        return activity.startActionMode(actionMode.new Bridge()) == null ? null : actionMode;
    }

    public MenuInflater getMenuInflater() {
        return mode.getMenuInflater();
    }

    public void finish() {
        mode.finish();
    }

    class Bridge implements android.view.ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu shown) {
            ActionMode.this.mode = mode;
            if (!callback.onCreateActionMode(ActionMode.this, menu)) {
                return false;
            }
            // Items are copied to the shown menu only here, so later changes, as in
            // onPrepareActionMode, are not shown; in appcompat the callback edits the shown menu
            // itself.
            for (MenuEntry item : menu.items) {
                shown.add(item.group, item.id, item.order, item.title);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu shown) {
            return callback.onPrepareActionMode(ActionMode.this, menu);
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(ActionMode.this, item);
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            callback.onDestroyActionMode(ActionMode.this);
        }
    }
}
