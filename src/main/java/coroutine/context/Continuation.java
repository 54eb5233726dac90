package coroutine.context;

/**
 * A context paired with one entry point for delivering a result.
 */
public interface Continuation {
    
    coroutine.context.CoroutineContext getContext();
    
    void resumeWith(java.lang.Object result);
}
