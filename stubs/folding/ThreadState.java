// Stands in for kotlinx.coroutines' ThreadState, the accumulator of the thread-context fold (type only: no
// ThreadContextElement exists here, so the fold hands it back untouched).
package folding;

public final class ThreadState {
}
