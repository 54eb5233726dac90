// Stands in for kotlin's Function0.
package function;

public interface Action {
    Object invoke();
}
