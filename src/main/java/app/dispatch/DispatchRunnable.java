/*
 * Packs many small deferred tasks into one Runnable: run switches on kind and casts target and arg
 * to the types each task needs, so a mismatched pair fails with ClassCastException when it runs.
 * Kinds 0 and 6 are the steps SerialExecutor queues, and they advance its queue after each task.
 * Other kinds post a profile write, notify table and constraint observers, stop or cancel work,
 * send a QUIC frame, or update the files store for uploads and deletions. Kind values without
 * their own case fall to the default deletion step.
 */
package app.dispatch;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import actions.DeleteCallback;
import constraints.ConstraintListener;
import filedao.FileInfo;
import loading.TypefaceTarget;
import invalidation.ObserverEntry;
import invalidation.RemoteClient;
import invalidation.TableObserver;
import invalidation.TableTracker;
import model.FilesViewModel;
import profile.MainHandler;
import profile.ProfileWriteTask;
import quic.connection.ConnectionBase;
import quic.connection.PacketSpace;
import quic.connection.ErrorCode;
import quic.connection.EncodedFrame;
import quic.connection.ParsedPacket;
import quic.connection.Callbacks;
import quic.connection.QuicConnectionBase;
import quic.connection.TransportException;
import shared.Statics;
import strictmode.PolicyViolation;
import timing.TimeLimiter;
import trackers.ConstraintTracker;
import records.RecordCodec;
import runtime.StartStopToken;
import work.WorkManagerCore;
import work.WorkLauncher;

import threads.odin.data.files.Files;
import threads.odin.ui.FilesFragment;
import threads.odin.ui.MainActivity;
import threads.odin.work.UploadFileWorker;
import threads.odin.work.UploadFilesWorker;
import threads.server.R;

public final class DispatchRunnable implements Runnable {
    // kind selects which task run() performs
    public final int kind;
    /**
     * The type and meaning of target and arg depend on kind; each case casts them for itself.
     */
    public final Object target;
    public final Object arg;

    /**
     * Builds the kind 6 wrapper that SerialExecutor uses for any kind other than 0.
     */
    public DispatchRunnable(SerialExecutor serialExecutor, Runnable runnable) {
        kind = 6;
        this.arg = runnable;
        this.target = serialExecutor;
    }

    public DispatchRunnable(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            // The finally block starts the next queued task even if this one throws, so one
            // failure does not stall the queue.
            case 0: {
                SerialExecutor serialExecutor = (SerialExecutor) target;
                Runnable runnable = (Runnable) arg;
                try {
                    runnable.run();
                } finally {
                    serialExecutor.scheduleNext();
                }
                return;
            }
            case 1: {
                ((TypefaceTarget) target).applyTypeface((Typeface) arg);
                return;
            }
            case 3: {
                String fragmentName = (String) target;
                PolicyViolation violation = (PolicyViolation) arg;
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + fragmentName, violation);
                // Rethrows after logging, so the violation propagates on whatever thread runs this
                // task.
                throw violation;
            }
            case 4: {
                ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) target;
                Context context = (Context) arg;
                // The delay is nextInt(1000) + 5000, so between 5000 and 5999 ms; a draw of 372
                // gives 5372 ms. The write is posted to the main looper.
                MainHandler.createAsync(Looper.getMainLooper()).postDelayed(new ProfileWriteTask(context, 0), new Random().nextInt(Math.max(1000, 1)) + 5000);
                return;
            }
            case 5: {
                RemoteClient client = (RemoteClient) target;
                String[] tables = (String[]) arg;
                TableTracker tracker = client.tracker;
                // Works on a copy so that observers cannot see later changes to the caller's
                // array.
                String[] tableNames = Arrays.copyOf(tables, tables.length);
                // Holding observerMap's lock while iterating keeps registrations from changing
                // mid-loop; remote observers are skipped.
                synchronized (tracker.observerMap) {
                    Iterator iterator = tracker.observerMap.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        TableObserver observer = (TableObserver) entry.getKey();
                        ObserverEntry observerWrapper = (ObserverEntry) entry.getValue();
                        if (!observer.isRemote()) {
                            observerWrapper.notifyByTableNames(tableNames);
                        }
                    }
                }
                return;
            }
            case 6: {
                Runnable runnable = (Runnable) arg;
                SerialExecutor serialExecutor = (SerialExecutor) target;
                try {
                    runnable.run();
                } finally {
                    serialExecutor.scheduleNext();
                }
                return;
            }
            case 7: {
                TimeLimiter timeout = (TimeLimiter) target;
                StartStopToken token = (StartStopToken) arg;
                ((WorkLauncher) timeout.launcher).stopWork(token, 3);
                return;
            }
            case 8: {
                List listenersList = (List) target;
                ConstraintTracker tracker = (ConstraintTracker) arg;
                // Each listener gets tracker.currentState as read at the moment of its own call.
                for (ConstraintListener listener : (List<ConstraintListener>) listenersList) {
                    listener.onStateChanged(tracker.currentState);
                }
                return;
            }
            case 9: {
                WorkManagerCore workManager = (WorkManagerCore) target;
                UUID id = (UUID) arg;
                String idString = id.toString();
                // Cancels the work by the string form of the UUID.
                Statics.cancelWork(workManager, idString);
                return;
            }
            case 10: {
                ConnectionBase connection = (QuicConnectionBase) target;
                ParsedPacket frame = (ParsedPacket) arg;
                PacketSpace level = frame.getState();
                // Replies at the packet's own level with a frame carrying NO_ERROR and an empty
                // reason, with no delivery callbacks.
                connection.send(level, EncodedFrame.wrap(new TransportException(ErrorCode.NO_ERROR, "")), Callbacks.NONE);
                return;
            }
            case 11: {
                FilesFragment fragment = (FilesFragment) target;
                ClipData clipData = (ClipData) arg;
                FilesViewModel host = fragment.filesViewModel;
                try {
                    Objects.requireNonNull(clipData);
                    int itemCount = clipData.getItemCount();
                    // An empty clip does nothing: no file is created and no message is posted.
                    if (itemCount > 0) {
                        Context context = host.getApplication();
                        // The temporary list file is created in the app cache directory and holds
                        // one URI per line.
                        File tempFile = File.createTempFile("tmp", ".data", context.getCacheDir());
                        try (PrintStream printStream = new PrintStream(tempFile)) {
                            for (int i = 0; i < itemCount; i++) {
                                printStream.println(clipData.getItemAt(i).getUri().toString());
                            }
                            // PrintStream keeps a write error to itself until asked
                            if (printStream.checkError()) {
                                throw new IOException(tempFile.getName());
                            }
                        }
                        // An item without a URI or a write error throws into the outer catch, so an
                        // incomplete list is never enqueued.
                        UploadFilesWorker.enqueue(host.getApplication(), tempFile);
                    }
                } catch (Throwable failure) {
                    // The failure is shown, as for a single file.
                    host.messages.post(host.getApplication().getString(R.string.file_not_found));
                }
                return;
            }
            case 12: {
                FilesFragment fragment = (FilesFragment) target;
                Uri uri = (Uri) arg;
                FilesViewModel host = fragment.filesViewModel;
                // Stores a file record first and passes its returned id to the upload worker; any
                // failure along the way posts the not-found message instead of enqueueing.
                Files files = host.files;
                try {
                    ArrayList names = files.listNames();
                    String name = RecordCodec.getFileName(host.getApplication(), uri);
                    String mimeType = host.getApplication().getContentResolver().getType(uri);
                    // The resolver may not know the type, so octet-stream is the fallback before
                    // getMimeType refines it using the name.
                    if (mimeType == null) {
                        mimeType = "application/octet-stream";
                    }
                    // The stored name is computed against every name already listed, starting from
                    // the file's own name.
                    String uniqueName = RecordCodec.uniqueName(names, name, 0);
                    String resolvedMimeType = RecordCodec.getMimeType(mimeType, name);
                    long size = RecordCodec.getFileSize(host.getApplication(), uri);
                    long id = files.insert(new FileInfo(0L, uniqueName, resolvedMimeType, null, size, null, false));
                    UploadFileWorker.enqueue(host.getApplication(), uri, id);
                    return;
                } catch (Throwable unused) {
                    String message = host.getApplication().getString(R.string.file_not_found);
                    host.messages.post(message);
                    return;
                }
            }
            case 13: {
                FilesFragment fragment = (FilesFragment) target;
                long[] idxs = (long[]) arg;
                FilesViewModel host = fragment.filesViewModel;
                try {
                    // Marks ids one at a time; a failure partway through keeps the earlier marks
                    // and skips the event, with no message shown.
                    for (long idx : idxs) {
                        host.files.markRemoved(idx);
                    }
                    String removed = Arrays.toString(idxs);
                    // Posted as Arrays.toString text, so ids 3 and 7 give "[3, 7]".
                    host.deletedEvents.post(removed);
                    return;
                } catch (Throwable unused) {
                    return;
                }
            }
            case 14: {
                MainActivity activity = (MainActivity) target;
                long[] idxs = (long[]) arg;
                FilesViewModel host = activity.viewModel;
                try {
                    for (long idx : idxs) {
                        // Errors are swallowed, and ids marked before a failure stay marked.
                        host.files.markDeleting(idx);
                    }
                    return;
                } catch (Throwable unused) {
                    return;
                }
            }
            default: {
                DeleteCallback callback = (DeleteCallback) target;
                long[] idxs = (long[]) arg;
                FilesViewModel host = callback.activity.viewModel;
                try {
                    // All ids go in one call, then the shared RecordCodec instance is refreshed;
                    // any failure is ignored.
                    host.files.markDeleted(idxs);
                    RecordCodec.getInstance(host.getApplication()).refresh(host.getApplication());
                    return;
                } catch (Throwable unused) {
                    return;
                }
            }
        }
    }
}
