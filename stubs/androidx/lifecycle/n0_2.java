// Stands in for kotlin's coroutine context keys (R8 name n0_2): j the ContinuationInterceptor key, l_3 the Job key.
package androidx.lifecycle;

import coroutine.context.ContextKey;

public final class n0_2 implements ContextKey {
    public static final n0_2 j = new n0_2();
    public static final n0_2 l_3 = new n0_2();
}
