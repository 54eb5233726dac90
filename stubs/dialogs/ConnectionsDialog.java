// Compile-only stand-in for the app's ConnectionsDialog that [app-actions] writes.
package dialogs;

import androidx.fragment.app.DialogFragment;

public class ConnectionsDialog extends DialogFragment {
}
