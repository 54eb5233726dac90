/*
 * Builds a bottom sheet from the info layout and shows the fragment's "url" argument in its url
 * view; the fragment must be given arguments, since getArguments() is used without a null check.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.ui.SheetDialog;

import threads.server.R;

/** Shows the node's URL (the "url" argument) in a bottom sheet. */
public class InfoDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SheetDialog dialog = new SheetDialog(getActivity());
        dialog.setContentView(R.layout.dialog_info);
        ((TextView) dialog.findViewById(R.id.url)).setText(getArguments().getString("url"));
        return dialog;
    }
}
