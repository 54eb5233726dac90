/*
 * Thin static wrappers. The null and equality checks pass straight through to Checks, and
 * plusContext merges two coroutine contexts by folding one into the other.
 */
package runtime;

import coroutine.context.CoroutineContext;
import coroutine.context.EmptyContext;
import coroutine.context.FoldOperation;

import util.Checks;

/** The null and equality checks of the compiled kotlin code (util.Checks) and a context's plus. */
public final class RuntimeSupport {
    private RuntimeSupport() {
    }

    public static void requireNonNullParam(Object value, String name) {
        // Throws NullPointerException naming the parameter when value is null, and does nothing
        // otherwise.
        Checks.notNull(value, name);
    }

    public static boolean objectsEqual(Object first, Object second) {
        return Checks.equal(first, second);
    }

    /** The context's entries added to self's, each replacing self's entry of its key. */
    public static CoroutineContext plusContext(CoroutineContext self, CoroutineContext context) {
        // An empty context returns self unchanged without folding. Any other context is folded,
        // entry by entry, into self as the starting accumulator, using FoldOperation.contextOp.
        return context == EmptyContext.INSTANCE ? self : (CoroutineContext) context.fold(self, FoldOperation.contextOp);
    }
}
