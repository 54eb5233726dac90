package coroutine.context;

import kotlin.jvm.functions.Function2;

import runtime.RuntimeSupport;

/** A context of several entries: element joined to the context left of it (kotlin's CombinedContext). */
public final class JoinedContext implements CoroutineContext {
    public final ContextEntry element;
    public final CoroutineContext left;

    public JoinedContext(ContextEntry element, CoroutineContext left) {
        this.element = element;
        this.left = left;
    }

    @Override
    public ContextEntry get(ContextKey key) {
        JoinedContext current = this;
        while (true) {
            ContextEntry found = current.element.get(key);
            if (found != null) {
                return found;
            }
            if (!(current.left instanceof JoinedContext)) {
                return current.left.get(key);
            }
            current = (JoinedContext) current.left;
        }
    }

    /** Folds left to right: the left context's entries first, this element last. */
    @Override
    public Object fold(Object initial, Function2 operation) {
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return RuntimeSupport.plusContext(this, context);
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext rest = left.minusKey(key);
        if (rest == left) {
            return this;
        }
        return rest == EmptyContext.INSTANCE ? element : new JoinedContext(element, rest);
    }

    @Override
    public String toString() {
        return "[" + fold("", FoldOperation.concatOp) + "]";
    }
}
