/*
 * Static checks used by the Kotlin runtime helpers. Each check throws an exception that names the
 * failing parameter or expression, and the equality helpers follow Objects.equals, under which two
 * nulls are equal.
 */
package util;

import java.util.Objects;

/** Null, equality and state checks of the compiled kotlin code. */
public final class Checks {
    private Checks() {
    }

    /** A parameter declared non-null. */
    public static void notNull(Object value, String name) {
        if (value == null) {
            // The message carries the parameter's name, so the exception shows which argument was
            // null.
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** A value returned by a call declared non-null. */
    public static void notNullValue(Object value, String expression) {
        if (value == null) {
            // The expression text comes first in the message, as in "x.get() must not be null".
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static boolean areEqual(Object first, Object second) {
        // An alias that delegates to equal, so both helpers give the same answer for every input.
        return equal(first, second);
    }

    public static void check(String message, boolean condition) {
        // The message is given before the condition and is built even when the check passes.
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
