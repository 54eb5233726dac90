// Stands in for kotlinx.coroutines.CoroutineStart (type only so far).
package coroutine;

public enum CoroutineStart {
}
