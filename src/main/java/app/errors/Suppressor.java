/*
 * Supplies a fresh random source and a reflective way to attach a suppressed throwable, using the
 * method ThrowableReflection found once at class load.
 */
package app.errors;

import java.lang.reflect.Method;

import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public class Suppressor {

    public Random defaultPlatformRandom() {
        return new FallbackThreadLocalRandom();
    }

    public void addSuppressed(Throwable receiver, Throwable exception) {
        try {
            Method method = ThrowableReflection.addSuppressedMethod;
            // When no matching method was found on Throwable, the call is a silent no-op.
            if (method != null) {
                method.invoke(receiver, exception);
            }
        } catch (Throwable throwable) {
            // Errors raised inside addSuppressed itself reach here wrapped by Method.invoke in an
            // InvocationTargetException.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
