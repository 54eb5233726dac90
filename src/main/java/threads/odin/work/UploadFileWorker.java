/*
 * Copies one picked document into storage on behalf of an existing files row. The row is marked
 * with this worker's id while the copy runs and receives the content's cid when it finishes.
 * enqueue passes the uri and the row's idx through the input Bundle, and doWork reads them back,
 * streams the document through FilesActionHandler and refreshes RecordCodec. Any failure marks the
 * row deleted.
 */
package threads.odin.work;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.AppSession;
import androidx.work.Worker;

import app.ui.FilesActionHandler;

import callbacks.ProgressCallback;

import filedao.FileDao;
import filedao.FileInfo;

import java.io.InputStream;

import node.DirectoryLink;

import records.RecordCodec;

import work.WorkManagerCore;

/** Stores the document of one row of the files list; the row shows the work while it runs, then its cid. */
public final class UploadFileWorker extends Worker {
    public UploadFileWorker(Context context, Bundle input) {
        super(context, input);
    }

    /**
     * The uri is stored as a string and parsed back in doWork; idx identifies the row that was
     * already created for this document.
     */
    public static void enqueue(Context context, Uri uri, long idx) {
        Bundle input = new Bundle();
        input.putString("uri", uri.toString());
        input.putLong("idx", idx);
        WorkManagerCore.getInstance(context).enqueue(new UploadFileWorker(context, input));
    }

    public boolean isStopRequested() {
        return isStopped();
    }

    /** A failure or a stop removes the row. */
    @Override
    public void doWork() {
        AppSession session = AppSession.getInstance(context);
        long idx = input.getLong("idx");
        FileDao dao = session.files.fileDao();
        try {
            FileInfo file = dao.getFile(idx);
            // Setting work before the copy starts lets the list show the row as in progress during
            // the whole stream.
            dao.setWork(idx, id.toString());
            // try-with-resources closes the document's stream whether the copy succeeds or throws.
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(input.getString("uri")))) {
                // The size from the row is passed alongside the stream, and the ProgressCallback
                // receives this worker.
                DirectoryLink link = FilesActionHandler.createFileFromStream(session, file.name, in, new ProgressCallback(5, this), file.size);
                dao.setDone(idx, link.getCid().bytes);
            }
            // The refresh runs only after a successful copy, because a failure jumps straight to
            // the catch.
            RecordCodec.getInstance(context).refresh(context);
        } catch (Throwable e) {
            // Catches every Throwable, including a row that no longer exists or a uri that can't
            // be opened, and marks that row deleted.
            session.files.markDeleted(idx);
        }
    }
}
