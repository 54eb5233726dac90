// Stands in for kotlin's coroutine context keys (merged by R8): interceptor the ContinuationInterceptor key, job the Job key.
package androidx.lifecycle;

import coroutine.context.ContextKey;

public final class ContextKeys implements ContextKey {
    public static final ContextKeys interceptor = new ContextKeys();
    public static final ContextKeys job = new ContextKeys();
}
