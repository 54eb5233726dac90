// Stands in for Material's BaseTransientBottomBar (the Snackbar base): a bar
// view that offers the dismiss accessibility action; setState(event) = dispatchDismiss: the bar leaves its parent
// and the callbacks hear the event (3 = dismissed by the user).
package sidesheet;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.ui.ViewAccessibilityDelegate;

import viewcompat.ViewCompatImpl;

public class BaseTransientBottomBar implements Sheet {
    public final ViewGroup parent;
    public final View view;
    public final ArrayList<Callback> callbacks = new ArrayList<>();

    public BaseTransientBottomBar(ViewGroup parent, View view) {
        this.parent = parent;
        this.view = view;
        ViewCompatImpl.setAccessibilityDelegate(view, new ViewAccessibilityDelegate(4, this));
    }

    public void setState(int event) {
        // The bar is removed at once, with no exit animation, while Material's bar animates out
        // before it leaves its parent and calls its callbacks.
        parent.removeView(view);
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onDismissed(this, event);
        }
    }

    /** Stands in for BaseTransientBottomBar.BaseCallback. */
    public abstract static class Callback {
        public void onDismissed(BaseTransientBottomBar bar, int event) {
        }
    }
}
