/*
 * A final Link subtype that adds nothing but its class, which is what tells it apart from
 * FileLink.
 */
package node;

import blocks.BlockId;

/** The link FilesActionHandler gives for a stored file. */
public final class DirectoryLink extends Link {
    public DirectoryLink(BlockId cid, long size, String name) {
        super(cid, size, name);
    }
}
