package coroutine.context;

import kotlin.jvm.functions.Function2;

import runtime.RuntimeSupport;

/**
 * An element acts as a one-entry context: fold visits only this element, while lookup and removal
 * go through ContextEntries with this as the single entry.
 */
public abstract class AbstractContextElement implements coroutine.context.ContextEntry {
    public final coroutine.context.ContextKey key;
    
    public AbstractContextElement(coroutine.context.ContextKey key) {
        this.key = key;
    }
    
    @java.lang.Override()
    public final java.lang.Object fold(java.lang.Object initial, Function2 operation) {
        // The operation runs exactly once, with this element as the only entry.
        return operation.invoke(initial, this);
    }
    
    @java.lang.Override()
    public coroutine.context.ContextEntry get(coroutine.context.ContextKey key) {
        return coroutine.context.ContextEntries.lookup(this, key);
    }
    
    @java.lang.Override()
    public final coroutine.context.ContextKey getKey() {
        return key;
    }
    
    @java.lang.Override()
    public coroutine.context.CoroutineContext minusKey(coroutine.context.ContextKey key) {
        return coroutine.context.ContextEntries.removeKey(this, key);
    }
    
    /**
     * Returns a context containing elements from this context and elements from other [context].
     */
    @java.lang.Override()
    public final coroutine.context.CoroutineContext plus(coroutine.context.CoroutineContext context) {
        RuntimeSupport.requireNonNullParam(context, "context");
        // A null context is rejected here, before any merging.
        return RuntimeSupport.plusContext(this, context);
    }
}
