/*
 * Immutable holder shared by FileLink and DirectoryLink: the block id, size and name are set once
 * in the protected constructor and read through plain getters.
 */
package node;

import blocks.BlockId;

/** A named link to the root block of a stored file or directory, with its size in bytes. */
public abstract class Link {
    public final BlockId cid;
    public final long size;
    public final String name;

    protected Link(BlockId cid, long size, String name) {
        this.cid = cid;
        this.size = size;
        this.name = name;
    }

    public BlockId getCid() {
        return cid;
    }

    public long size() {
        return size;
    }

    public String getName() {
        return name;
    }
}
