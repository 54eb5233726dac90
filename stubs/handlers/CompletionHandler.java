// Stands in for kotlinx.coroutines' CompletionHandler: told the cause (null: none) when a channel closes.
package handlers;

public interface CompletionHandler {
    void invoke(Throwable cause);
}
