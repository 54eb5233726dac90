// Stands in for Material's BottomSheetDialog: the content sits in a bottom sheet (bottomSheet, behaviour behavior)
// inside a coordinator filling an edge-to-edge, transparent window that dims what is behind it; the sheet has a plain
// background of its own, and a tap outside it closes the dialog while cancelable. The sheet gets app.ui.ViewAccessibilityDelegate type 0 and, as
// its insets listener, app.ui.FilesActionHandler, which builds and registers the EdgeToEdgeCallback.
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import coordinator.ChildLayoutParams;

import viewcompat.ViewCompatImpl;

public class SheetDialog extends Dialog {
    public EdgeToEdgeCallback edgeToEdgeCallback;
    public final BottomSheetBehavior behavior = new BottomSheetBehavior();
    public final FrameLayout bottomSheet;
    public boolean cancelable = true;

    public SheetDialog(Context context) {
        super(context);
        CoordinatorLayout container = new CoordinatorLayout(context);
        bottomSheet = new FrameLayout(context);
        // A fixed white, where Material takes the sheet's colour from the theme.
        bottomSheet.setBackgroundColor(Color.WHITE);
        bottomSheet.setClickable(true);
        container.setOnClickListener(v -> {
            // setCanceledOnTouchOutside is not checked, though Material's dialog checks it before
            // cancelling.
            if (cancelable && isShowing()) {
                cancel();
            }
        });
        container.addView(bottomSheet, new ChildLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, behavior));
        ViewCompatImpl.setAccessibilityDelegate(bottomSheet, new ViewAccessibilityDelegate(0, this));
        ViewCompatImpl.setOnApplyWindowInsetsListener(bottomSheet, new FilesActionHandler(this));
        super.setContentView(container);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setDecorFitsSystemWindows(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void setContentView(View view) {
        bottomSheet.removeAllViews();
        bottomSheet.addView(view);
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, bottomSheet, false));
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }
}
