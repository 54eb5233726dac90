// Compile-only stand-in for the app's InfoDialog that [app-actions] writes.
package dialogs;

import androidx.fragment.app.DialogFragment;

public class InfoDialog extends DialogFragment {
}
