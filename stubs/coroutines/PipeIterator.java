// Stands in for kotlinx.coroutines' ChannelIterator: hasNext suspends until a value comes (true) or the channel is
// closed (false; a close cause is thrown); next takes the value.
package coroutines;

import coroutine.context.Continuation;

public interface PipeIterator {
    Object hasNext(Continuation continuation);

    Object next();
}
