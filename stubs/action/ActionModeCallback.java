// Stands in for appcompat's ActionMode.Callback (the menu a MenuBuilder).
package action;

import android.view.MenuItem;

import menu.MenuBuilder;

public interface ActionModeCallback {
    boolean onCreateActionMode(ActionMode mode, MenuBuilder menu);

    boolean onPrepareActionMode(ActionMode mode, MenuBuilder menu);

    boolean onActionItemClicked(ActionMode mode, MenuItem item);

    void onDestroyActionMode(ActionMode mode);
}
