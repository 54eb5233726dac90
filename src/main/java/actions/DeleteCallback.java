/*
 * A Snackbar callback that finishes a pending delete of the given row ids unless the user pressed
 * Undo.
 */
package actions;

import app.dispatch.DispatchRunnable;

import sidesheet.BaseTransientBottomBar;

import threads.odin.ui.MainActivity;

/** The Snackbar of a delete: gone any other way than by its Undo action (event 1), the rows are deleted for good. */
public class DeleteCallback extends BaseTransientBottomBar.Callback {
    public final MainActivity activity;
    private final long[] ids;

    public DeleteCallback(MainActivity activity, long[] ids) {
        this.activity = activity;
        this.ids = ids;
    }

    @Override
    public void onDismissed(BaseTransientBottomBar bar, int event) {
        if (event != 1) {
            // Runs on its own thread, so the dismissal callback returns at once.
            new Thread(new DispatchRunnable(this, 2, ids)).start();
        }
    }
}
