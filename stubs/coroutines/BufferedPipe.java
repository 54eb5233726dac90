// Stands in for kotlinx.coroutines' BufferedChannel: hands each call on to a kotlinx-coroutines channel of the
// capacity (Integer.MAX_VALUE unlimited, 0 rendezvous). A suspending call returns BaseContinuation.SUSPENDED and
// resumes the continuation later (a failure as jobs.FailedState).
package coroutines;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;

import coroutine.context.Continuation;
import handlers.CompletionHandler;
import jobs.FailedState;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelIterator;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.channels.SendChannel;

public class BufferedPipe implements Pipe {
    // trySend and tryReceive return a ChannelResult, so kotlin gives them these names
    private static final Method TRY_SEND = method(SendChannel.class, "trySend-JP2dKIU", Object.class);
    private static final Method TRY_RECEIVE = method(ReceiveChannel.class, "tryReceive-PtdJZtk");
    public final Channel<Object> channel;

    public BufferedPipe(int capacity) {
        channel = ChannelKt.Channel(capacity, BufferOverflow.SUSPEND, null);
    }

    /** No more sends; a null cause closes normally. */
    @Override
    public boolean close(Throwable cause) {
        return channel.close(cause);
    }

    @Override
    public boolean isClosedForSend() {
        return channel.isClosedForSend();
    }

    /** The ChannelResult as kotlinx represents it. */
    @Override
    public Object trySend(Object value) {
        return call(TRY_SEND, value);
    }

    /** The suspending send. */
    @Override
    public Object send(Object value, Continuation continuation) {
        return channel.send(value, resumes(continuation));
    }

    @Override
    public void invokeOnClose(CompletionHandler handler) {
        channel.invokeOnClose(cause -> {
            handler.invoke(cause);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void cancel(CancellationException cause) {
        channel.cancel(cause);
    }

    /** The ChannelResult as kotlinx represents it. */
    @Override
    public Object tryReceive() {
        return call(TRY_RECEIVE);
    }

    @Override
    public PipeIterator iterator() {
        ChannelIterator<Object> values = channel.iterator();
        return new PipeIterator() {
            @Override
            public Object hasNext(Continuation continuation) {
                return values.hasNext(resumes(continuation));
            }

            @Override
            public Object next() {
                return values.next();
            }
        };
    }

    /** The suspending receive. */
    @Override
    public Object receive(Continuation continuation) {
        return channel.receive(resumes(continuation));
    }

    private static kotlin.coroutines.Continuation<Object> resumes(Continuation continuation) {
        return new kotlin.coroutines.Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                // With an empty context, the wait belongs to no Job and no dispatcher. Cancelling
                // the caller's job does not end it, and the resume runs on whichever thread sends,
                // receives or closes.
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                continuation.resumeWith(result instanceof Result.Failure
                        ? new FailedState(((Result.Failure) result).exception) : result);
            }
        };
    }

    private static Method method(Class<?> type, String name, Class<?>... parameters) {
        try {
            return type.getMethod(name, parameters);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Object call(Method method, Object... arguments) {
        try {
            return method.invoke(channel, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
