// Stands in for kotlin.jvm.internal.Lambda (R8 name g_2): a lambda object that knows its arity.
package n4;

public abstract class g_2 {
    public final int arity;

    public g_2(int arity) {
        this.arity = arity;
    }
}
