package coroutine.context;

/** One entry of a context, itself a context holding just this entry. */
public interface ContextEntry extends CoroutineContext {
    ContextKey getKey();
}
