/*
 * Shows a bottom sheet listing the node's current connections. The sheet is returned at once with
 * an empty list. A background thread then gathers one PeerEntry per connection, and the UI thread
 * swaps them into the adapter only when DiffCallback reports a change.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.AppSession;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.SheetDialog;

import java.util.ArrayList;

import libp2p.Connection;

import peers.PeerEntry;

import threads.server.R;

import ui.cards.DiffCallback;
import ui.cards.PeerAddressAdapter;

/** Lists the peers the node is connected to, in a bottom sheet. */
public class ConnectionsDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        SheetDialog dialog = new SheetDialog(activity);
        dialog.setContentView(R.layout.dialog_list);
        ((TextView) dialog.findViewById(R.id.title)).setText(R.string.connections);
        PeerAddressAdapter adapter = new PeerAddressAdapter();
        ((RecyclerView) dialog.findViewById(R.id.list)).setAdapter(adapter);
        // The node's connections are read off the main thread; the adapter is only touched inside
        // runOnUiThread, and the worker's list is not shared before that point.
        new Thread(() -> {
            ArrayList<PeerEntry> entries = new ArrayList<>();
            for (Connection peer : AppSession.getInstance(activity).node.connections()) {
                entries.add(new PeerEntry(peer));
            }
            activity.runOnUiThread(() -> {
                if (new DiffCallback(adapter.items, entries, 0).changed()) {
                    // Clearing and refilling keeps the adapter's own list object;
                    // notifyDataSetChanged then redraws every row.
                    adapter.items.clear();
                    adapter.items.addAll(entries);
                    adapter.notifyDataSetChanged();
                }
            });
        }).start();
        return dialog;
    }
}
