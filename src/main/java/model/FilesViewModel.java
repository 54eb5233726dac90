/*
 * Keeps the files screen's live data current by rebuilding the whole file list on one background
 * thread. The constructor registers an invalidation observer on the shared Files database and
 * queues a first load, so every write to the files table queues another full reload on the same
 * executor. Loads run one at a time in the order they were queued, each reading all rows through
 * the DAO and posting a new list. getUri combines the node's peer id with the encoded block id of
 * the stored root.
 */
package model;

import android.app.Application;
import android.net.Uri;

import androidx.fragment.app.AppSession;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import files.FileEntry;

import filedao.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import node.FileLink;

import records.RecordCodec;

import threads.odin.data.files.Files;

import util.TextCodec;

/** The files screen's data: the live list of files, the user messages and the delete events. */
public class FilesViewModel extends AndroidViewModel {
    public final Files files;
    /** Messages for the user; errors are posted to the same stream. */
    public final MutableLiveData<String> messages = new MutableLiveData<>();
    /** The ids of hidden files as the text of a long[], e.g. "[3, 7]". */
    public final MutableLiveData<String> deletedEvents = new MutableLiveData<>();
    public final MutableLiveData<List<FileEntry>> fileList = new MutableLiveData<>();
    /** Whether the add and navigation actions are enabled. */
    public final MutableLiveData<Boolean> actionsEnabled = new MutableLiveData<>();
    /**
     * One thread, so the first load and the observer's reloads never run at the same time.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    public FilesViewModel(Application application) {
        super(application);
        files = AppSession.getInstance(application).files;
        // like Room's live query: the list is read again after each write to the files table
        files.getInvalidationTracker().addObserver(() -> loader.execute(this::load));
        loader.execute(this::load);
    }

    private void load() {
        // A new list on every load, so a list already posted to observers is never changed under
        // them.
        List<FileEntry> entries = new ArrayList<>();
        for (FileInfo info : files.fileDao().getFiles()) {
            entries.add(new FileEntry(info));
        }
        fileList.post(entries);
    }

    public void setActionsEnabled(boolean enabled) {
        actionsEnabled.post(enabled);
    }

    /** The node's peer id and the root directory of the stored files, null before the root is built. */
    public Uri getUri() {
        FileLink root = RecordCodec.getInstance(getApplication()).root;
        if (root == null) {
            return null;
        }
        String peer = AppSession.getInstance(getApplication()).node.peerId.toString();
        return new Uri.Builder().scheme("p2p").authority(peer).appendPath(TextCodec.encode(root.getCid().bytes)).build();
    }
}
