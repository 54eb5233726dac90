/*
 * Shows a bottom sheet of relay connections. The sheet returns at once with an empty list while a
 * background thread asks FilesActionHandler.collectReservations for the node's relays. That thread
 * wraps each relay in a ServerEntry and hands the list to the UI thread, which replaces the
 * adapter's rows only when DiffCallback reports a change.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.AppSession;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.FilesActionHandler;
import app.ui.SheetDialog;

import java.util.ArrayList;

import libp2p.Connection;

import servers.ServerEntry;

import threads.server.R;

import ui.cards.DiffCallback;
import ui.cards.ServerAddressAdapter;

/** Lists the relays the node holds a reservation on, in a bottom sheet. */
public class RelaysDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        SheetDialog dialog = new SheetDialog(activity);
        dialog.setContentView(R.layout.dialog_list);
        ((TextView) dialog.findViewById(R.id.title)).setText(R.string.relays);
        ServerAddressAdapter adapter = new ServerAddressAdapter();
        ((RecyclerView) dialog.findViewById(R.id.list)).setAdapter(adapter);
        // collectReservations also closes the connections without a reservation: off the main thread
        new Thread(() -> {
            // The worker builds its own list; adapter state is changed only on the UI thread
            // below.
            ArrayList<ServerEntry> entries = new ArrayList<>();
            for (Connection relay : FilesActionHandler.collectReservations(AppSession.getInstance(activity).node)) {
                entries.add(new ServerEntry(relay));
            }
            activity.runOnUiThread(() -> {
                if (new DiffCallback(adapter.items, entries, 2).changed()) {
                    // Clear and addAll keep the adapter's list object; notifyDataSetChanged then
                    // redraws every row.
                    adapter.items.clear();
                    adapter.items.addAll(entries);
                    adapter.notifyDataSetChanged();
                }
            });
        }).start();
        return dialog;
    }
}
