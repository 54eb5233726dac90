// Compile-only stand-in for Material's BottomSheetDialog as FilesActionHandler reads it; [widget-internals] makes it work.
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SheetDialog extends Dialog {
    public EdgeToEdgeCallback edgeToEdgeCallback;
    public BottomSheetBehavior behavior;
    public FrameLayout bottomSheet;

    public SheetDialog(Context context) {
        super(context);
    }
}
