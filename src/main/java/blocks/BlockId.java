package blocks;

import java.util.Arrays;

/** The key of a block: the 32-byte sha256 of its bytes. */
public final class BlockId {
    public final byte[] bytes;

    public BlockId(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockId && Arrays.equals(bytes, ((BlockId) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
