package coroutine.context;

import kotlin.jvm.functions.Function1;

import runtime.RuntimeSupport;

public abstract class AbstractContextKey implements ContextKey {
    public final ContextKey topKey;
    public final Function1 mapper;
    
    /**
     * Only baseKey is null-checked; mapper is stored as given.
     */
    public AbstractContextKey(ContextKey baseKey, Function1 mapper) {
        RuntimeSupport.requireNonNullParam(baseKey, "baseKey");
        this.mapper = mapper;
        // Nested keys share the top key of their base key
        topKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey) baseKey).topKey : baseKey;
    }
    
    /**
     * Applies the mapper to the element.
     */
    public final ContextEntry mapElement(ContextEntry element) {
        RuntimeSupport.requireNonNullParam(element, "element");
        // Whatever the mapper returns is cast, so a result that is not a ContextEntry throws
        // ClassCastException.
        return (ContextEntry) mapper.invoke(element);
    }
}
