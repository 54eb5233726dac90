/*
 * A context element that is its own one-entry context. fold applies the operation once to the
 * initial value and this element, and getKey returns the key fixed at construction. get and
 * minusKey delegate to ContextEntries, and plus rejects a null context before handing both sides
 * to RuntimeSupport.plusContext. Subclasses may override only get and minusKey.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;

import runtime.RuntimeSupport;

public abstract class AbstractContextElement implements ContextEntry {
    public final ContextKey key;
    
    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }
    
    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }
    
    @Override
    public ContextEntry get(ContextKey key) {
        return ContextEntries.lookup(this, key);
    }
    
    @Override
    public final ContextKey getKey() {
        return key;
    }
    
    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return ContextEntries.removeKey(this, key);
    }
    
    /**
     * Returns a context containing elements from this context and elements from other [context].
     */
    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        RuntimeSupport.requireNonNullParam(context, "context");
        return RuntimeSupport.plusContext(this, context);
    }
}
