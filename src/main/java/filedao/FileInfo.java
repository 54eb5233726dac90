/*
 * Carries one FileInfo row as immutable fields, in the column order FileDao reads them.
 */
package filedao;

/** A row of the FileInfo table. */
public final class FileInfo {
    /** The row id; 0 lets the database pick it. */
    public final long idx;
    public final String name;
    public final String mimeType;
    /** The root block of the stored file, null until its upload is done. */
    public final byte[] cid;
    public final long size;
    /** The id of the running upload work, or null. */
    public final String work;
    /** Hidden from the list while a delete can still be undone. */
    public final boolean deleting;

    /**
     * Stores the arguments as given; cid is kept by reference, so a caller that changes that array
     * changes this row's value.
     */
    public FileInfo(long idx, String name, String mimeType, byte[] cid, long size, String work, boolean deleting) {
        this.idx = idx;
        this.name = name;
        this.mimeType = mimeType;
        this.cid = cid;
        this.size = size;
        this.work = work;
        this.deleting = deleting;
    }
}
