package coroutines;

import java.util.concurrent.CancellationException;

import coroutine.context.Continuation;

/**
 * The receiving end of a pipe: cancel, receive (at once or suspending) and iterate.
 */
public interface ReceivePipe {
    void cancel(CancellationException cancellationException);

    Object tryReceive();

    PipeIterator iterator();

    Object receive(Continuation continuation);
}
