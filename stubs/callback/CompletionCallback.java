// Stands in for the completion runnable androidx.fragment runs after a cancelled transition.
package callback;

public interface CompletionCallback extends Runnable {
}
