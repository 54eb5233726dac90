package blocks;

/** Blocks by their key. */
public interface BlockStore {
    void put(BlockId key, byte[] data);

    /** The block's bytes, or null when absent. */
    byte[] get(BlockId key);
}
