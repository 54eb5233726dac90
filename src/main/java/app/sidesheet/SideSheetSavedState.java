/*
 * Saves the sheet's state value, read from behavior.h, together with the parent saved state so it
 * can be restored after recreation. writeToParcel writes superState before the int, so the reading
 * constructor reads state at 744 only after the base constructor has run.
 */
package app.sidesheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SavedStateCreator;

import com.google.android.material.sidesheet.SideSheetBehavior;

import viewstate.SavedStateBase;

public final class SideSheetSavedState extends SavedStateBase {
    public final int state;

    public SideSheetSavedState(@NonNull Parcel source, @Nullable ClassLoader loader) {
        super(source, loader);
        this.state = source.readInt();
    }

    public SideSheetSavedState(@NonNull AbsSavedState superState, @NonNull SideSheetBehavior behavior) {
        super(superState);
        this.state = behavior.h;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
        dest.writeInt(this.state);
    }

    /**
     * The creator is built by SavedStateCreator with the selector 10.
     */
    public static final Parcelable.Creator<SideSheetSavedState> CREATOR = new SavedStateCreator(
            10);
}
