/*
 * A final Link subtype whose class alone sets it apart; FilesViewModel reads one as the stored
 * root.
 */
package node;

import blocks.BlockId;

/** The link FilesActionHandler gives for a stored directory. */
public final class FileLink extends Link {
    public FileLink(BlockId cid, long size, String name) {
        super(cid, size, name);
    }
}
