/*
 * Turns a FileInfo row into the values the files list shows, marking a file as stored when its row
 * has a cid.
 */
package files;

import filedao.FileInfo;

/** A row of the files list. */
public final class FileEntry {
    public final long id;
    public final String name;
    public final String mimeType;
    public final long size;
    /** The id of the running upload, or null. */
    public final String workId;
    /** The file is stored: its row has its cid. */
    public final boolean state;

    public FileEntry(FileInfo info) {
        id = info.idx;
        name = info.name;
        mimeType = info.mimeType;
        size = info.size;
        workId = info.work;
        // A null cid means the upload is not done yet.
        state = info.cid != null;
    }
}
