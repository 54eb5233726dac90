package coroutine.context;

/** The key an entry of a context is found by. */
public interface ContextKey {
}
