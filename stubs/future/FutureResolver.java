// Stands in for androidx.concurrent's CallbackToFutureAdapter.Resolver.
package future;

public interface FutureResolver {
    Object attach(FutureCompleter completer);
}
