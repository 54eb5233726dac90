/*
 * Maps a work state stored as an int, with 0 standing for null, to its name, and rejects 0 where a
 * value is required.
 */
package androidx.activity;

/** The unboxed work state: 0 stands for null, 1 to 6 for the states in their order. */
public final class StateUtils {
    private static final String[] NAMES = {"ENQUEUED", "RUNNING", "SUCCEEDED", "FAILED", "BLOCKED", "CANCELLED"};

    private StateUtils() {
    }

    public static void requireStateValue(int state, String name) {
        if (state == 0) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** The state's name. */
    public static String stateName(int state) {
        // For example, 2 gives NAMES[1], "RUNNING", and 0 gives the text "null".
        return state == 0 ? "null" : NAMES[state - 1];
    }
}
