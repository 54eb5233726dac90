/*
 * Stores and loads blocks in the Blocks database, keyed by the raw bytes of the BlockId.
 */
package storage;

import blocks.BlockId;
import blocks.BlockStore;

import threads.odin.data.blocks.Blocks;

/** The block store over the Blocks database. */
public final class BlockStoreImpl implements BlockStore {
    public final Blocks database;

    public BlockStoreImpl(Blocks database) {
        this.database = database;
    }

    @Override
    public void put(BlockId key, byte[] data) {
        // The key's bytes column is the only identity, so two BlockIds with equal bytes address
        // the same stored data.
        database.blockDao().put(key.bytes, data);
    }

    @Override
    public byte[] get(BlockId key) {
        // The result is whatever the dao returns for that key; no conversion happens here.
        return database.blockDao().get(key.bytes);
    }
}
