// Stands in for a kotlin suspend Function2 (type only so far).
package function;

public interface SuspendAction {
}
