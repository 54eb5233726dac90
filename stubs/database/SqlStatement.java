// Stands in for Room's RoomSQLiteQuery.
package database;

import java.util.Arrays;

public final class SqlStatement {
    public final String sql;
    /** Bound values by index - 1; null binds NULL. */
    public final Object[] args;

    private SqlStatement(String sql, int argCount) {
        this.sql = sql;
        this.args = new Object[argCount];
    }

    public static SqlStatement acquire(String sql, int argCount) {
        // Always returns a fresh instance, whereas Room takes one from a shared pool sized by
        // argument count, and release returns it there.
        return new SqlStatement(sql, argCount);
    }

    public static SqlStatement e(String sql, int argCount) {
        return acquire(sql, argCount);
    }

    public void bindLong(int index, long value) {
        args[index - 1] = value;
    }

    /** The value comes first, as the callers pass it. */
    public void bindString(String value, int index) {
        args[index - 1] = value;
    }

    public void bindBlob(int index, byte[] value) {
        args[index - 1] = value;
    }

    public void bindNull(int index) {
        args[index - 1] = null;
    }

    public void release() {
        Arrays.fill(args, null);
    }

    public void h() {
        release();
    }
}
