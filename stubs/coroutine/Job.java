// Stands in for kotlinx.coroutines.Job (type only so far).
package coroutine;

import coroutine.context.ContextEntry;

public interface Job extends ContextEntry {
}
