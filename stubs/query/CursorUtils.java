// Stands in for Room's CursorUtil.
package query;

import android.database.Cursor;

public final class CursorUtils {
    private CursorUtils() {
    }

    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        // Only the exact name is tried, while Room's CursorUtil also tries it in backticks.
        return cursor.getColumnIndexOrThrow(name);
    }
}
