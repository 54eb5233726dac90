// Stands in for a kotlin suspend Function2 (a suspend block with its receiver): returns the result, or
// continuations.BaseContinuation.SUSPENDED and later resumes the continuation with it.
package function;

import coroutine.context.Continuation;

public interface SuspendAction {
    Object invoke(Object receiver, Continuation continuation);
}
