// Compile-only stand-in for the Snackbar callback that finishes a delete, which [app-actions] writes.
package actions;

import threads.odin.ui.MainActivity;

public class DeleteCallback {
    public MainActivity activity;
}
