// Stands in for kotlinx.coroutines' CoroutineScope(context): a scope over the context.
package scope;

import coroutine.context.CoroutineContext;

public final class ScopeFactory {
    public final CoroutineContext context;

    ScopeFactory(CoroutineContext context) {
        // The context is kept as given, while kotlinx.coroutines' CoroutineScope(context) adds a
        // Job when the context has none.
        this.context = context;
    }

    public static ScopeFactory create(CoroutineContext context) {
        return new ScopeFactory(context);
    }
}
