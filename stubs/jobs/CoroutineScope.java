// Stands in for kotlinx.coroutines.CoroutineScope (a marker here: a scope's context is its job's).
package jobs;

public interface CoroutineScope {
}
