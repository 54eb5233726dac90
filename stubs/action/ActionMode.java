// Compile-only stand-in for appcompat's ActionMode (the menu inflater); [app-actions] makes the action mode work.
package action;

import android.view.MenuInflater;

public abstract class ActionMode {
    public abstract MenuInflater getMenuInflater();
}
