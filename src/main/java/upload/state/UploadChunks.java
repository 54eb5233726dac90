/*
 * Splits an input stream into fixed-size chunks and stores them as a tree of hashed DAG nodes in a
 * BlockStore. storeChunks reads through the shared UploadProgress, writes each chunk as a raw leaf
 * block, links it from the current node via reportChunk, then recurses into subtrees for the
 * remaining data. buildNode stamps the accumulated size on the node's file data. Every stored
 * block is keyed by the NodeIdValue hash of its encoded bytes, and the returned record carries the
 * subtree's data size and root id for the parent link.
 */
package upload.state;

import blocks.BlockId;
import blocks.BlockStore;
import node.NodeIdValue;
import blocks.ProgressListener;

import callbacks.ProgressCallback;

import dag.DagLink;
import dag.DagLinkBuilder;
import dag.DagNode;
import dag.DagNodeBuilder;

import filedata.DataType;
import filedata.FileData;
import filedata.FileDataBuilder;

import java.io.IOException;

import protobuf.ByteString;

import threads.odin.work.UploadFileWorker;
import threads.odin.work.UploadFilesWorker;

public interface UploadChunks {
    
    /**
     * Each link records the raw data length of the child, not its encoded block length. The same
     * size is appended to the file data's block sizes, so the two lists stay in step.
     */
    static void reportChunk(FileDataBuilder chunkBuilder, DagNodeBuilder encoder, BlockId chunk, long size) {
        DagLinkBuilder linkBuilder = (DagLinkBuilder) DagLink.defaultInstance.g();
        linkBuilder.setHash(ByteString.copyFrom(chunk.bytes));
        linkBuilder.setSize(size);
        encoder.addLink(linkBuilder.a());
        chunkBuilder.addBlockSize(size);
    }
    
    /**
     * Depth -1 allows unlimited levels. A node called with depth d gets subtrees of depth 1 to
     * d-1, so a depth-1 node holds only leaves: up to 1000 chunks of 51200 bytes, about 51 MB.
     * Example: a 120000-byte stream yields reads of 51200, 51200 and 17600, giving three leaf
     * blocks and a root with total 120000. A 30000-byte stream is kept inline in the root.
     */
    static UploadChunkRecord storeChunks(UploadProgress progress, BlockStore store, FileDataBuilder chunkBuilder, DagNodeBuilder encoder, int depth) throws IOException {
        byte[] buffer = new byte[51200];
        long total = 0L;
        int count = 0;
        DataType raw = DataType.Raw;
        // Up to 1000 chunks of the buffer size become raw leaf blocks of this node
        while (count < 1000 && !progress.finished) {
            int read = progress.stream.readNBytes(buffer, 0, buffer.length);
            // The chunk is filled until full or the stream ends: a shorter one marks the upload
            // finished.
            if (read < 51200) {
                progress.finished = true;
            }
            if (read > 0) {
                long bytesRead = progress.bytesRead += read;
                ProgressListener listener = progress.listener;
                if (listener != null) {
                    long totalSize = progress.totalSize;
                    if (totalSize > 0L) {
                        // Example: 25600 of 102400 bytes gives 25. Listeners are consulted only
                        // when the whole percent rises, and never when the total is zero or less.
                        int percent = (int) (bytesRead * 100.0F / totalSize);
                        if (progress.lastPercent < percent) {
                            progress.lastPercent = percent;
                            ProgressCallback callback = (ProgressCallback) listener;
                            int kind = callback.kind;
                            Object target = callback.target;
                            switch (kind) {
                                case 5:
                                    if (((UploadFileWorker) target).isStopRequested()) {
                                        // The exception propagates out of every recursive level,
                                        // ending the upload.
                                        throw new IllegalStateException("Progress is stopped");
                                    }
                                    break;
                                default:
                                    if (((UploadFilesWorker) target).isStopRequested()) {
                                        throw new IllegalStateException("Progress is stopped");
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
            if (read > 0) {
                // The whole stream fits in one chunk: keep it in the given builder
                if (progress.finished && count == 0) {
                    chunkBuilder.setData(ByteString.copyFrom(buffer, 0, read));
                    total += read;
                    break;
                }
                FileDataBuilder leafBuilder = (FileDataBuilder) FileData.defaultInstance.g();
                leafBuilder.setType(raw);
                long size = read;
                leafBuilder.setFilesize(size);
                leafBuilder.setData(ByteString.copyFrom(buffer, 0, read));
                DagNodeBuilder nodeBuilder = (DagNodeBuilder) DagNode.defaultInstance.g();
                byte[] data = leafBuilder.a().b();
                nodeBuilder.setData(ByteString.copyFrom(data, 0, data.length));
                byte[] block = nodeBuilder.a().b();
                NodeIdValue digest = NodeIdValue.hash(block);
                BlockId id = new BlockId(digest.bytes);
                store.put(id, block);
                reportChunk(chunkBuilder, encoder, id, size);
                total += size;
            }
            // count also rises on an empty read, but that read has already set finished, so the
            // loop ends.
            count++;
        }
        buildNode(chunkBuilder, encoder, total);
        // Remaining data goes into subtrees, four per level, until the stream ends
        for (int level = 1; (depth == -1 || level < depth) && !progress.finished; level++) {
            for (int i = 0; i < 4 && !progress.finished; i++) {
                FileDataBuilder childBuilder = (FileDataBuilder) FileData.defaultInstance.g();
                childBuilder.setType(raw);
                childBuilder.prepare();
                UploadChunkRecord child = storeChunks(progress, store, childBuilder, (DagNodeBuilder) DagNode.defaultInstance.g(), level);
                BlockId childId = child.key;
                long childSize = child.size;
                reportChunk(chunkBuilder, encoder, childId, childSize);
                total += childSize;
            }
        }
        // The node is encoded again after children are linked, so its file size covers all of
        // them; it is then hashed and stored.
        byte[] root = buildNode(chunkBuilder, encoder, total).b();
        NodeIdValue digest = NodeIdValue.hash(root);
        BlockId id = new BlockId(digest.bytes);
        store.put(id, root);
        return new UploadChunkRecord(total, id);
    }
    
    static DagNode buildNode(FileDataBuilder chunkBuilder, DagNodeBuilder encoder, long size) {
        chunkBuilder.setFilesize(size);
        byte[] data = chunkBuilder.a().b();
        encoder.setData(ByteString.copyFrom(data, 0, data.length));
        return encoder.a();
    }
}
