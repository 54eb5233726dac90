// Stands in for kotlinx.coroutines.CoroutineStart: DEFAULT dispatches the body (not run when cancelled before),
// ATOMIC dispatches it and runs it anyway, UNDISPATCHED runs it at once on the caller's thread.
package coroutine;

public enum CoroutineStart {
    DEFAULT,
    /**
     * There is no LAZY entry, which kotlinx places before ATOMIC, so ATOMIC and UNDISPATCHED have
     * ordinals one lower here.
     */
    ATOMIC,
    UNDISPATCHED
}
