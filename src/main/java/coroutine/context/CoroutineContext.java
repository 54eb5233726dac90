package coroutine.context;

import kotlin.jvm.functions.Function2;

/**
 * EmptyContext is the identity for plus: adding it returns the other context unchanged.
 */
public interface CoroutineContext {
    
    /**
     * Returns null when no entry has this key, as EmptyContext always does.
     */
    ContextEntry get(ContextKey key);
    
    /**
     * Accumulates entries of this context starting with [initial] value and applying [operation]
     * to the accumulator value and the elements of this context.
     */
    Object fold(Object initial, Function2 operation);
    
    /**
     * Returns a context containing elements from this context and elements from other [context].
     * The elements from this context with the same key as in the other one are dropped.
     */
    CoroutineContext plus(CoroutineContext context);
    
    /**
     * Returns a context containing elements from this context, but without an element with
     * the specified [key].
     */
    CoroutineContext minusKey(ContextKey key);
}
