/*
 * Tests ProducerCoroutine, a job that is also the send and receive ends of a BufferedPipe with a
 * chosen capacity. Kept serves as the caller's continuation in every call and records what it is
 * resumed with. The tests cover buffered sending from a started body and the rendezvous handoff
 * between a waiting receiver and sender. They also cover cancellation through a parent job and a
 * failing body that closes the channel with its cause.
 */
package coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import continuations.BaseContinuation;
import coroutine.CoroutineStart;
import coroutine.context.CoroutineContext;
import coroutine.context.EmptyContext;
import jobs.FailedState;
import jobs.JobBase;
import org.junit.Test;
import kotlin.Unit;
import coroutine.context.Continuation;

public class ProducerTest {
    /** A continuation that keeps what it is resumed with. */
    static final class Kept implements Continuation {
        /**
         * Last value passed to resumeWith; null until the continuation is resumed.
         */
        Object result;

        @Override
        public CoroutineContext getContext() {
            return EmptyContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
        }
    }

    private static ProducerCoroutine produce(CoroutineContext context, int capacity) {
        // Capacity 0 gives a rendezvous pipe, while Integer.MAX_VALUE never makes send wait.
        return new ProducerCoroutine(context, new BufferedPipe(capacity));
    }

    @Test
    public void sentValuesAreReceivedInOrderAndTheBodysEndClosesTheIteration() {
        ProducerCoroutine producer = produce(EmptyContext.INSTANCE, Integer.MAX_VALUE);
        // UNDISPATCHED runs the body at once. With the unbounded buffer none of the three sends
        // suspends, so the body returns and the pipe is closed before the loop starts.
        producer.start(CoroutineStart.UNDISPATCHED, (scope, continuation) -> {
            for (int i = 1; i <= 3; i++) {
                ((SendPipe) scope).send(i, continuation);
            }
            return Unit.INSTANCE;
        });
        assertTrue(producer.isClosedForSend());
        List<Object> received = new ArrayList<>();
        PipeIterator values = producer.iterator();
        Kept kept = new Kept();
        // hasNext returns Boolean.TRUE once per buffered value and something else after the last
        // one, which ends the loop.
        while (values.hasNext(kept) == Boolean.TRUE) {
            received.add(values.next());
        }
        assertEquals(List.of(1, 2, 3), received);
        assertSame(Unit.INSTANCE, producer.getState());
    }

    @Test
    public void aWaitingReceiverIsResumedBySendAndARendezvousSenderByReceive() {
        ProducerCoroutine producer = produce(EmptyContext.INSTANCE, 0);
        Kept receiver = new Kept();
        // No sender yet, so receive suspends.
        assertSame(BaseContinuation.SUSPENDED, producer.receive(receiver));
        // The waiting receiver takes the value directly, so send completes at once and resumes the
        // receiver with x.
        assertSame(Unit.INSTANCE, producer.send("x", new Kept()));
        assertEquals("x", receiver.result);

        Kept sender = new Kept();
        // Rendezvous with no receiver: the sender suspends until hasNext takes y.
        assertSame(BaseContinuation.SUSPENDED, producer.send("y", sender));
        Kept next = new Kept();
        assertSame(Boolean.TRUE, producer.iterator().hasNext(next));
        assertSame(Unit.INSTANCE, sender.result);
    }

    @Test
    public void cancellingTheProducerOrItsParentCancelsTheChannel() {
        JobBase parent = new JobBase(EmptyContext.INSTANCE, true);
        // Using the parent's context makes the producer its child.
        ProducerCoroutine producer = produce(parent.getContext(), 0);
        Kept sender = new Kept();
        producer.send("lost", sender);
        parent.cancel(null);
        assertTrue(producer.isCancelled());
        assertTrue(producer.isClosedForSend());
        // The suspended sender is resumed with a failed state that holds the cancellation.
        assertTrue(((FailedState) sender.result).cause instanceof CancellationException);
        try {
            producer.iterator().hasNext(new Kept());
            fail();
        } catch (CancellationException expected) {
        }
        // the body's end after the cancel ends the job cancelled, not reported
        producer.resumeWith(Unit.INSTANCE);
        assertTrue(producer.getState() instanceof FailedState);
    }

    @Test
    public void aFailedBodyClosesTheChannelWithItsCause() {
        ProducerCoroutine producer = produce(EmptyContext.INSTANCE, 4);
        producer.send("first", new Kept());
        // Failing the body closes the pipe with the IOException but keeps the buffered value.
        producer.resumeWith(new FailedState(new IOException("disk")));
        PipeIterator values = producer.iterator();
        assertSame(Boolean.TRUE, values.hasNext(new Kept()));
        assertEquals("first", values.next());
        try {
            // Once the buffer is drained, hasNext throws the close cause.
            values.hasNext(new Kept());
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof IOException);
            assertEquals("disk", expected.getMessage());
        }
        assertTrue(producer.getState() instanceof FailedState);
    }
}
