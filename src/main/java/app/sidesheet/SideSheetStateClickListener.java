/*
 * Acts as a view command that moves the sheet to a fixed state: perform passes that state to
 * behavior.x and always returns true to report the action as handled.
 */
package app.sidesheet;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.google.android.material.sidesheet.SideSheetBehavior;

import accessibility.ViewCommand;

public final class SideSheetStateClickListener implements ViewCommand {
    @Override
    @UiThread
    public final boolean perform(@NonNull View child) {
        behavior.x(state);
        return true;
    }

    public final SideSheetBehavior behavior;

    public final int state;

    public SideSheetStateClickListener(@NonNull SideSheetBehavior behavior, int state) {
        super();
        this.behavior = behavior;
        this.state = state;
    }
}
