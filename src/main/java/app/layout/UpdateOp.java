/*
 * Value object for a list update: a command code, start position, item count and optional payload.
 * equals compares all four fields, except that two cmd 8 ops whose start and count are swapped and
 * differ by one also match; toString prints the identity hash and names only cmd 1 as add.
 */
package app.layout;

public final class UpdateOp {

    public int cmd;
    public int positionStart;
    public Object payload;
    public int itemCount;

    public UpdateOp(Object payload, int cmd, int start, int count) {
        this.cmd = cmd;
        this.positionStart = start;
        this.itemCount = count;
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UpdateOp)) return false;

        UpdateOp op = (UpdateOp) o;

        if (cmd != op.cmd) return false;
        // for cmd 8, a shift by one equals the same shift reversed
        if (cmd == 8 && Math.abs(itemCount - positionStart) == 1) {
            if (itemCount == op.positionStart && positionStart == op.itemCount) {
                return true;
            }
        }
        if (itemCount != op.itemCount) return false;
        if (positionStart != op.positionStart) return false;
        // Payloads compare with equals, and two null payloads count as equal.
        if (payload != null) {
            if (!payload.equals(op.payload)) return false;
        } else {
            if (op.payload != null) return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // payload is left out of the hash.
        int result = cmd;
        result = 31 * result + positionStart;
        result = 31 * result + itemCount;
        return result;
    }

    @Override
    public final String toString() {
        return Integer.toHexString(System.identityHashCode(this)) +
                "[" + (
                cmd == 1 ? "add" : cmd == 2 ? "" : cmd == 4 ? "" : cmd == 8 ? "" : "??") +
                "" + positionStart + "" + itemCount + "" +
                "" + payload + "]";
    }
}
