// Stands in for androidx.customview's AbsSavedState: a saved state over its parent's saved state.
package viewstate;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

public abstract class SavedStateBase implements Parcelable {
    public final Parcelable superState;

    protected SavedStateBase(Parcelable superState) {
        // A null superState is kept as it is; androidx's AbsSavedState throws
        // IllegalArgumentException for null.
        this.superState = superState;
    }

    protected SavedStateBase(Parcel source, ClassLoader loader) {
        Parcelable state = source.readParcelable(loader);
        this.superState = state != null ? state : AbsSavedState.EMPTY_STATE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }
}
