// Stands in for androidx.fragment's DialogFragment over the framework's: J = setArguments, O = show.
package androidx.fragment.app;

import android.os.Bundle;

public class DialogFragment extends android.app.DialogFragment {
    public final void J(Bundle arguments) {
        setArguments(arguments);
    }

    public final void O(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }
}
