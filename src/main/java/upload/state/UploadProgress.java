/*
 * Mutable read state shared by every recursive storeChunks call. finished is set by a short read,
 * and lastPercent limits listener checks to rising percentages.
 */
package upload.state;

public final class UploadProgress {
    public final java.io.InputStream stream;
    public final blocks.ProgressListener listener;
    public final long totalSize;
    public boolean finished;
    public int lastPercent = 0;
    public long bytesRead = 0L;
    
    public UploadProgress(java.io.InputStream stream, callbacks.ProgressCallback listener, long totalSize) {
        this.stream = stream;
        this.listener = listener;
        this.totalSize = totalSize;
    }
}
