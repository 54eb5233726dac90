/*
 * Looks up Throwable's public addSuppressed(Throwable) once, in the static initializer, and
 * publishes it for Suppressor to call reflectively; the field stays null if no such method is
 * found.
 */
package app.errors;

import util.Checks;

import java.lang.reflect.Method;

public abstract class ThrowableReflection {
    public static final Method addSuppressedMethod;

    static {
        Method[] throwableMethods = Throwable.class.getMethods();
        Method addSuppressed = null;
        for (Method method : throwableMethods) {
            // Both the name and the single Throwable parameter must match, so any other overload
            // is skipped.
            boolean isAddSuppressed = Checks.areEqual(method.getName(), "addSuppressed") && method.getParameterTypes().length == 1 && Checks.areEqual(method.getParameterTypes()[0], Throwable.class);
            if (isAddSuppressed) {
                addSuppressed = method;
                break;
            }
        }
        addSuppressedMethod = addSuppressed;
        Method getSuppressed = null;
        for (Method method : throwableMethods) {
            if (Checks.areEqual(method.getName(), "getSuppressed")) {
                getSuppressed = method;
                break;
            }
        }
    }
}
