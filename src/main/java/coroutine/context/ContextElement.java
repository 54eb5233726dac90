package coroutine.context;

/**
 * Adds no methods to ContextEntry, only the BEGIN constant.
 */
public interface ContextElement extends coroutine.context.ContextEntry {
    public static final int BEGIN = 0;
}
