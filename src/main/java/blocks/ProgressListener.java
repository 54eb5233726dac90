package blocks;

/** Told of an upload's progress; UploadChunks asks it whether the upload is to stop. */
public interface ProgressListener {
}
