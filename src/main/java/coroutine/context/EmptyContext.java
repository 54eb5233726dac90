package coroutine.context;

import kotlin.jvm.functions.Function2;

import runtime.RuntimeSupport;

/**
 * FoldOperation tests for emptiness by identity against INSTANCE, so any other EmptyContext would
 * not count as empty.
 */
public final class EmptyContext implements coroutine.context.CoroutineContext, java.io.Serializable {
    public static final coroutine.context.EmptyContext INSTANCE = new EmptyContext();

    // a deserialized empty context is this one
    private java.lang.Object readResolve() {
        return INSTANCE;
    }
    
    @java.lang.Override()
    public final ContextEntry get(ContextKey key) {
        // The key is still null-checked even though the result is always null.
        RuntimeSupport.requireNonNullParam(key, "key");
        return null;
    }
    
    @java.lang.Override()
    public final java.lang.Object fold(java.lang.Object initialValue, Function2 operation) {
        // There are no entries, so operation is never invoked.
        return initialValue;
    }
    
    @java.lang.Override()
    public final coroutine.context.CoroutineContext minusKey(ContextKey key) {
        RuntimeSupport.requireNonNullParam(key, "key");
        return this;
    }
    
    @java.lang.Override()
    public final coroutine.context.CoroutineContext plus(coroutine.context.CoroutineContext context) {
        RuntimeSupport.requireNonNullParam(context, "context");
        return context;
    }
    
    @java.lang.Override()
    public final java.lang.String toString() {
        return "EmptyCoroutineContext";
    }
    
    @java.lang.Override()
    public final int hashCode() {
        // The hash is constant; equals is not overridden, so equality is by identity.
        return 0;
    }
}
