/*
 * Copies a batch of picked documents whose uris are listed one per line in a file. Each line gets
 * a new files row with a name unique among the current names. The row carries this worker's id
 * while its document streams and receives the content's cid afterwards. A failing document marks
 * only its own row deleted and the loop moves on. After the loop RecordCodec is refreshed once,
 * and the list file is deleted in every case.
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

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import node.DirectoryLink;

import records.RecordCodec;

import work.WorkManagerCore;

/**
 * Stores the documents whose uris a file lists, one a line: each gets a row with a unique name that
 * shows the work while it runs, then its cid. A document that fails loses its row; a stop ends the work.
 */
public final class UploadFilesWorker extends Worker {
    public UploadFilesWorker(Context context, Bundle input) {
        super(context, input);
    }

    /**
     * Only the list file's path travels in the Bundle; the uris themselves stay in the file.
     */
    public static void enqueue(Context context, File file) {
        Bundle input = new Bundle();
        input.putString("file", file.getPath());
        WorkManagerCore.getInstance(context).enqueue(new UploadFilesWorker(context, input));
    }

    public boolean isStopRequested() {
        return isStopped();
    }

    @Override
    public void doWork() {
        AppSession session = AppSession.getInstance(context);
        FileDao dao = session.files.fileDao();
        File list = new File(input.getString("file"));
        try {
            // All lines are read up front, so the file can be deleted in the finally block
            // afterwards.
            for (String line : Files.readAllLines(list.toPath())) {
                // The stop flag is checked only between documents; a document already streaming
                // runs to the end or until the stream throws.
                if (isStopped()) {
                    break;
                }
                Uri uri = Uri.parse(line);
                // 0 means no row exists yet, so a failure before the insert leaves nothing to mark
                // deleted.
                long idx = 0;
                try {
                    String name = RecordCodec.getFileName(context, uri);
                    String mimeType = context.getContentResolver().getType(uri);
                    long size = RecordCodec.getFileSize(context, uri);
                    // Names are listed again for each line, so a document inserted earlier in the
                    // batch is taken into account when the next one is named.
                    String unique = RecordCodec.uniqueName(session.files.listNames(), name, 0);
                    // When the resolver reports no type, application/octet-stream is passed to
                    // getMimeType along with the name. The idx of 0L goes through EntityAdapter's
                    // FileInfo insert, where nullif turns 0 into NULL so the database assigns the
                    // idx that insert returns.
                    idx = session.files.insert(new FileInfo(0L, unique, RecordCodec.getMimeType(
                            mimeType == null ? "application/octet-stream" : mimeType, name), null, size, null, false));
                    dao.setWork(idx, id.toString());
                    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                        // The stored file takes the unique name rather than the original one, so
                        // the cid belongs to the row that was just created.
                        DirectoryLink link = FilesActionHandler.createFileFromStream(session, unique, in, new ProgressCallback(0, this), size);
                        dao.setDone(idx, link.getCid().bytes);
                    }
                } catch (Throwable e) {
                    if (idx != 0) {
                        session.files.markDeleted(idx);
                    }
                }
            }
            // Runs once after the loop, even when a stop cut the batch short.
            RecordCodec.getInstance(context).refresh(context);
        } catch (Throwable e) {
            // the list can't be read: nothing was stored
        } finally {
            // Runs on success, stop and failure alike, so a list file is never processed a second
            // time.
            list.delete();
        }
    }
}
