/*
 * Builds the files screen. The list's rows feed a SelectionTracker whose observer opens and closes
 * an ActionMode, the add button launches the system document picker, and the picked documents are
 * handed to a DispatchRunnable on a new thread. Two view model observers keep the screen current:
 * actionsEnabled switches the add button and the navigation bar together, and fileList replaces
 * the adapter's items whenever DiffCallback reports a change. The view model is read from the
 * hosting MainActivity, which must have created it before the layout inflates this fragment.
 */
package threads.odin.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import action.ActionMode;

import app.dispatch.DispatchRunnable;
import app.ui.FilesActionHandler;

import dialogs.NavigationListener;

import model.FilesViewModel;

import navbar.NavigationBar;

import selection.SelectionTracker;

import threads.server.R;

import ui.cards.DiffCallback;
import ui.cards.FileAdapter;
import ui.cards.FileViewHolder;

/** The files screen: the list of files (selected by long press, for the action mode), the action that adds files through the document picker and the bottom navigation. */
public class FilesFragment extends Fragment {
    /**
     * The request code sent with the picker Intent; onActivityResult ignores results carrying any
     * other code.
     */
    static final int PICK_FILES = 1;
    public FilesViewModel filesViewModel;
    public FileAdapter fileAdapter;
    public SelectionTracker selectionTracker;
    public ActionMode actionMode;
    public long lastClickTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, container, false);
        // The cast ties this fragment to MainActivity; hosting it in another activity throws
        // ClassCastException here.
        filesViewModel = ((MainActivity) getActivity()).viewModel;
        fileAdapter = new FileAdapter(requireContext());
        RecyclerView list = view.findViewById(R.id.files);
        // a row's key is its holder's item key; the action mode runs while a file is selected
        fileAdapter.selection = selectionTracker = new SelectionTracker(list, row -> ((FileViewHolder) list.getChildViewHolder(row)).itemKey.getKey());
        // Runs on every selection change. The null check stops a second ActionMode from starting
        // while one is open, and the mode is finished once the selection becomes empty.
        selectionTracker.addObserver(() -> {
            if (selectionTracker.hasSelection() && actionMode == null) {
                // FilesActionHandler receives this fragment, which gives it access to the
                // fragment's fields such as the selection and the view model.
                actionMode = ActionMode.start(getActivity(), new FilesActionHandler(this));
            } else if (!selectionTracker.hasSelection() && actionMode != null) {
                actionMode.finish();
            }
        });
        // The adapter is attached only after its selection tracker is set, so the rows it binds
        // can already read the selection.
        list.setAdapter(fileAdapter);
        NavigationBar navigation = view.findViewById(R.id.navigation);
        navigation.inflateMenu(R.menu.menu_navigation);
        navigation.listener = new NavigationListener(this);
        View add = view.findViewById(R.id.add);
        // Opens the system picker for any openable document type with multiple selection allowed;
        // the result comes back to onActivityResult tagged PICK_FILES.
        add.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), PICK_FILES));
        // The add button and the navigation bar are enabled and disabled together, following the
        // single flag.
        filesViewModel.actionsEnabled.observe(enabled -> {
            add.setEnabled(enabled);
            navigation.setEnabled(enabled);
        });
        filesViewModel.fileList.observe(files -> {
            // The stored items are replaced only when DiffCallback reports a change. When they
            // are, the whole list is swapped and every row is redrawn through notifyDataSetChanged
            // rather than by per-item updates.
            if (new DiffCallback(fileAdapter.items, files, 1).changed()) {
                fileAdapter.items.clear();
                fileAdapter.items.addAll(files);
                fileAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    /** One picked document comes as the data (kind 12), several as the clip (kind 11); both run off the main thread. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request code, or a null Intent does nothing.
        if (requestCode == PICK_FILES && resultCode == Activity.RESULT_OK && data != null) {
            new Thread(data.getData() != null ? new DispatchRunnable(this, 12, data.getData())
                    : new DispatchRunnable(this, 11, data.getClipData())).start();
        }
    }

    public Context requireContext() {
        // Returns getContext() as it is, so the result is null whenever getContext() is null.
        return getContext();
    }

    public FragmentManager getParentFragmentManager() {
        // Each call wraps the platform fragment manager in a new FragmentManager; callers receive
        // no shared instance.
        return new FragmentManager(getFragmentManager());
    }
}
