// Stands in for the continuation a channel's suspending receive resumes with the value.
package select;

import coroutine.context.Continuation;

public interface Selection extends Continuation {
}
