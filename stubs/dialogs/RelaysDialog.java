// Compile-only stand-in for the app's RelaysDialog that [app-actions] writes.
package dialogs;

import androidx.fragment.app.DialogFragment;

public class RelaysDialog extends DialogFragment {
}
