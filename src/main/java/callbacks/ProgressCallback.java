package callbacks;

import blocks.ProgressListener;

/** The progress listener of an upload worker: kind 5 an UploadFileWorker, any other kind an UploadFilesWorker. */
public final class ProgressCallback implements ProgressListener {
    public final int kind;
    public final Object target;

    public ProgressCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
