/*
 * Finds the connection id entry whose reset token equals the given bytes, as a Predicate for
 * searching the entries.
 */
package quic.connection;

import java.util.Arrays;
import java.util.function.Predicate;

/** Whether a connection id entry's reset token equals the given bytes. */
public final class TokenMatcher implements Predicate<Object> {
    public final int kind;
    public final byte[] bytes;

    public TokenMatcher(int kind, byte[] bytes) {
        this.kind = kind;
        this.bytes = bytes;
    }

    @Override
    public boolean test(Object o) {
        // Arrays.equals is true when both arrays are null, so null bytes match entries that have
        // no token.
        return Arrays.equals(((ConnectionIdEntry) o).resetToken, bytes);
    }
}
