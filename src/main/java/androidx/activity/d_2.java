/*
 * A Runnable whose kind picks its job: cancelling a coroutine Job, or running a ReceiverLoop's
 * blocking receive loop until the loop is closing.
 */
package androidx.activity;

import java.net.DatagramPacket;

import coroutine.Job;

import quic.connection.ReceiverLoop;

/** Runnables by kind; 10 cancels a job (if any), 17 is the receive loop of a ReceiverLoop. */
public final class d_2 implements Runnable {
    public final int kind;
    public final Object target;

    public d_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 10) {
            if (target != null) {
                ((Job) target).cancel(null);
            }
            return;
        }
        if (kind != 17) {
            throw new UnsupportedOperationException("kind " + kind);
        }
        // receives until closing; an error before that is reported
        ReceiverLoop loop = (ReceiverLoop) target;
        while (!loop.closing) {
            try {
                // Each packet gets a fresh 1500-byte buffer, so the packet handed to the handler
                // is never overwritten by the next receive.
                DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
                loop.socket.receive(packet);
                loop.packetHandler.accept(packet);
            } catch (Throwable error) {
                // An error raised after closing is set, such as the one a closed socket raises, is
                // expected and not reported; either way the loop ends.
                if (!loop.closing) {
                    loop.errorHandler.accept(error);
                }
                return;
            }
        }
    }
}
