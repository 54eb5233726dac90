/*
 * Matches a ConnectionIdEntry whose id has the same contents as bytes, compared with
 * Arrays.equals; an object of any other type fails the cast.
 */
package quic.connection;

import java.util.Arrays;
import java.util.function.Predicate;

/** Whether a connection id entry's id equals the given bytes. */
public final class BytesPredicate implements Predicate<Object> {
    public final int kind;
    public final byte[] bytes;

    public BytesPredicate(int kind, byte[] bytes) {
        this.kind = kind;
        this.bytes = bytes;
    }

    @Override
    public boolean test(Object o) {
        return Arrays.equals(((ConnectionIdEntry) o).id, bytes);
    }
}
