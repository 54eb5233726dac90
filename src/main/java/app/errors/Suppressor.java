package app.errors;

import app.strategy.DefaultStrategy;
import app.strategy.SuppressionStrategy;

import java.lang.reflect.Method;

public class Suppressor {

    public SuppressionStrategy createStrategy() {
        return new DefaultStrategy();
    }

    public void addSuppressed(Throwable receiver, Throwable exception) {
        try {
            Method method = ThrowableReflection.addSuppressedMethod;
            if (method != null) {
                method.invoke(receiver, exception);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
