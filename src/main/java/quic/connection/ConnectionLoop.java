/*
 * Drives one connection on its own thread. Mode 0 repeats one cycle until terminated: send queued
 * packets, send a keep-alive PING after 15 s of silence once flushScheduled is set, close when the
 * armed timer's probeTimeout has elapsed since lastActivityTime, then wait on the wakeup
 * condition. Any other mode only calls finishClose. A Throwable that escapes the loop goes to
 * onError unless the connection has already terminated.
 */
package quic.connection;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs the connection's main loop for packet sending, keep-alive and idle timeout handling (mode 0),
 * or finishes closing the connection (other modes).
 */
public final class ConnectionLoop implements Runnable {

    /**
     * 0 selects the main loop; any other value only finishes closing.
     */
    public final int kind;
    public final QuicConnectionBase connection;

    public ConnectionLoop(QuicConnectionBase connection, int mode) {
        this.kind = mode;
        this.connection = connection;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                final QuicConnectionBase connection = this.connection;

                try {
                    while (!connection.terminated) {
                        connection.sendPackets();

                        if (connection.flushScheduled.get()) {
                            // Example: with the last send at t and now at t + 15001 ms, a PING is
                            // sent in App space and flushed. lastSentTime is then reset, so the
                            // next PING waits another 15 s.
                            if (System.currentTimeMillis() > connection.lastSentTime.get() + 15000L) {
                                connection.send(
                                        PacketSpace.App,
                                        EncodedFrame.PING,
                                        Callbacks.DEFAULT);
                                connection.flush();
                                connection.lastSentTime.set(System.currentTimeMillis());
                            }
                        }

                        // Check if the connection should be terminated
                        if (connection.timerArmed.get()) {
                            final long now = System.currentTimeMillis();
                            final long timeout = connection.probeTimeout.get();

                            // Terminate connection
                            if (now > connection.lastActivityTime.get() + timeout) {
                                connection.timerArmed.set(false);
                                connection.lastActivityTime.get();
                                connection.releaseResources();
                                connection.finishClose();
                            }
                        }

                        // Wait until next packet is received or timeout reached
                        connection.lock.lock();
                        try {
                            long timeoutMillis = -1;
                            // Picks the wait time. It is 20 ms if any space that is not discarded
                            // has a pending ack, otherwise 500 ms. Example: Initial discarded and
                            // App with pendingAckTime set gives 20; no pending acks leaves -1,
                            // which becomes 500.
                            for (PacketSpace value : PacketSpace.SPACES) {
                                if (!connection.isSpaceDiscarded(value)) {
                                    // If the space is waiting to send an ack frame
                                    final int timeout = ((AtomicLong) connection.ackTrackers[value.ordinal()].pendingAckTime).get() != -1L
                                            ? 20 : -1;
                                    if (timeout != -1) {
                                        if (timeoutMillis == -1) {
                                            timeoutMillis = timeout;
                                        } else {
                                            timeoutMillis = Math.min(timeoutMillis, timeout);
                                        }
                                    }
                                }
                            }
                            final long wait = timeoutMillis >= 0 ? timeoutMillis : 500L;
                            if (wait > 0) {
                                // Other threads can signal wakeup to cut the wait short.
                                // Condition.await requires the lock held, hence the lock and
                                // unlock around it.
                                connection.wakeup.await(wait, TimeUnit.MILLISECONDS);
                            }
                        } finally {
                            connection.lock.unlock();
                        }

                    }
                } catch (Throwable e) {
                    // Errors raised while a close is already finished are dropped.
                    if (!connection.terminated) {
                        // Terminate the connection after it has been aborted.
                        connection.onError(e);
                    }
                }
            }
            default -> {
                connection.finishClose();
            }
        }
    }

}
