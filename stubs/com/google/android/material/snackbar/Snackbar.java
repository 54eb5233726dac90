// Stands in for Material's Snackbar on its transient bar base (sidesheet.BaseTransientBottomBar): a message and one action at
// the bottom of the parent, one bar at a time; it goes by its action (event 1), after its duration (2) or when the
// next bar shows (4). In a CoordinatorLayout it may be swiped away (0): its SwipeDismissBehavior is set up by
// FilesActionHandler.
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui.FilesActionHandler;

import com.google.android.material.behavior.SwipeDismissBehavior;

import coordinator.ChildLayoutParams;
import sidesheet.BaseTransientBottomBar;

public class Snackbar extends BaseTransientBottomBar {
    /**
     * Material's LENGTH_LONG is a code that its manager maps to 2750 ms. Here the constant is the
     * delay itself, and make accepts any millisecond count.
     */
    public static final int LENGTH_LONG = 2750;
    /** The bar on the screen, if any. */
    public static Snackbar shown;
    public final TextView text;
    public final Button action;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> dismiss(2);

    private Snackbar(ViewGroup parent, LinearLayout bar, int duration) {
        super(parent, bar);
        this.duration = duration;
        bar.setBackgroundColor(Color.DKGRAY);
        text = new TextView(parent.getContext());
        text.setTextColor(Color.WHITE);
        text.setPadding(32, 32, 32, 32);
        bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(parent.getContext());
        action.setVisibility(View.GONE);
        bar.addView(action);
    }

    public static Snackbar make(ViewGroup parent, CharSequence message, int duration) {
        Snackbar bar = new Snackbar(parent, new LinearLayout(parent.getContext()), duration);
        bar.text.setText(message);
        return bar;
    }

    public Snackbar setAction(CharSequence label, View.OnClickListener listener) {
        action.setText(label);
        // Material hides the action when the label is empty or the listener is null, but this stub
        // always shows it.
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss(1);
        });
        return this;
    }

    public Snackbar addCallback(Callback callback) {
        callbacks.add(callback);
        return this;
    }

    public void show() {
        if (shown != null) {
            shown.dismiss(4);
        }
        shown = this;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        if (parent instanceof CoordinatorLayout) {
            SwipeDismissBehavior behavior = new SwipeDismissBehavior();
            new FilesActionHandler(behavior);
            behavior.b = swiped -> dismiss(0);
            params = new ChildLayoutParams(params.width, params.height, params.gravity, behavior);
        }
        parent.addView(view, params);
        // There is no show animation or queueing manager, so the timeout starts as soon as the bar
        // is added. Material starts it only once the bar has shown.
        handler.postDelayed(timeout, duration);
    }

    public void dismiss(int event) {
        handler.removeCallbacks(timeout);
        if (shown == this) {
            shown = null;
        }
        if (view.getParent() != null) {
            setState(event);
        }
    }
}
