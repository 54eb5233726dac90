package coroutine.context;

/** An entry's lookup and removal by key; a key of AbstractContextKey also matches the entries of its base key. */
public final class ContextEntries {
    private ContextEntries() {
    }

    public static ContextEntry lookup(ContextEntry entry, ContextKey key) {
        if (key instanceof AbstractContextKey) {
            AbstractContextKey polymorphic = (AbstractContextKey) key;
            return matches(polymorphic, entry) ? polymorphic.mapElement(entry) : null;
        }
        return entry.getKey() == key ? entry : null;
    }

    public static CoroutineContext removeKey(ContextEntry entry, ContextKey key) {
        if (key instanceof AbstractContextKey) {
            AbstractContextKey polymorphic = (AbstractContextKey) key;
            return matches(polymorphic, entry) && polymorphic.mapElement(entry) != null ? EmptyContext.INSTANCE : entry;
        }
        return entry.getKey() == key ? EmptyContext.INSTANCE : entry;
    }

    private static boolean matches(AbstractContextKey key, ContextEntry entry) {
        return entry.getKey() == key || key.topKey == entry.getKey();
    }
}
