// Stands in for appcompat's merged Parcelable creator; kind 10, the only one used, makes side-sheet saved states.
package androidx.appcompat.widget;

import android.os.Parcel;
import android.os.Parcelable;

import app.sidesheet.SideSheetSavedState;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator<SideSheetSavedState> {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public SideSheetSavedState createFromParcel(Parcel in, ClassLoader loader) {
        return new SideSheetSavedState(in, loader);
    }

    @Override
    public SideSheetSavedState createFromParcel(Parcel in) {
        return new SideSheetSavedState(in, null);
    }

    @Override
    public SideSheetSavedState[] newArray(int size) {
        return new SideSheetSavedState[size];
    }
}
