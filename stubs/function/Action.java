// Stands in for kotlin's Function0 (type only so far).
package function;

public interface Action {
}
