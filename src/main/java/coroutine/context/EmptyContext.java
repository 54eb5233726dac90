/*
 * The context with no elements, and the identity for plus: get finds nothing, fold returns the
 * initial value untouched, minusKey returns itself and plus returns the other context. Callers
 * such as FoldOperation test for it by reference, so INSTANCE must be the only instance.
 */
package coroutine.context;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

import runtime.RuntimeSupport;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    // a deserialized empty context is this one
    private Object readResolve() {
        // Replacing the deserialized copy keeps reference checks against INSTANCE working.
        return INSTANCE;
    }
    
    @Override
    public final ContextEntry get(ContextKey key) {
        // The key is still null-checked even though no lookup happens.
        RuntimeSupport.requireNonNullParam(key, "key");
        return null;
    }
    
    @Override
    public final Object fold(Object initialValue, Function2 operation) {
        return initialValue;
    }
    
    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        RuntimeSupport.requireNonNullParam(key, "key");
        return this;
    }
    
    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        RuntimeSupport.requireNonNullParam(context, "context");
        return context;
    }
    
    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
    
    @Override
    public final int hashCode() {
        return 0;
    }
}
