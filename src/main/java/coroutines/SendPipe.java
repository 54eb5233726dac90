package coroutines;

import handlers.CompletionHandler;

import coroutine.context.Continuation;

/**
 * The sending end of a pipe: close, send (at once or suspending) and the handler told of the close.
 */
public interface SendPipe {
    boolean close(Throwable cause);

    boolean isClosedForSend();

    Object trySend(Object value);

    Object send(Object value, Continuation continuation);

    void invokeOnClose(CompletionHandler handler);
}
