/*
 * Queues a MAX_STREAMS frame on the StreamManager's sender slot 2 whenever it is accepted. Mode 0
 * sends the unidirectional limit and any other mode sends the bidirectional one. The advertised
 * value is the current peer limit divided by 4, and the manager's matching frame callback is
 * attached.
 */
package quic.connection;

import work.store.PreferenceDao;

import java.util.function.Consumer;

public final class ControlFrameCallback implements Consumer<EncodedFrame> {

    public final StreamManager owner;

    public int mode;

    public ControlFrameCallback(final StreamManager owner) {
        this(owner, 0);
    }

    public ControlFrameCallback(final StreamManager owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * The marker argument is ignored; it only selects mode 1, the bidirectional update.
     */
    public ControlFrameCallback(final StreamManager owner, Object marker) {
        this(owner, 1);
    }

    public final void sendFlowControlUpdate() {
        final StateCallback buffer = Callbacks.DEFAULT;
        switch (this.mode) {
            case 0 -> {
                final PreferenceDao scheduler = owner.senders[2];

                // The queued flag is cleared before enqueuing, so a further update can be
                // requested while this one waits to be sent.
                owner.uniCreditQueued.set(false);
                scheduler.enqueueWithSize(EncodedFrame.maxStreams(
                        owner.peerUniStreamLimit.get() / 4L,
                        true), owner.uniFrameCallback, buffer);
            }
            default -> {
                final PreferenceDao scheduler = owner.senders[2];

                owner.bidiCreditQueued.set(false);
                scheduler.enqueueWithSize(EncodedFrame.maxStreams(
                        owner.peerBidiStreamLimit.get() / 4L,
                        false), owner.bidiFrameCallback, buffer);
            }
        }
    }

    @Override
    public final void accept(final EncodedFrame datagram) {
        switch (this.mode) {
            case 0 -> {
                sendFlowControlUpdate();
            }
            default -> {
                sendFlowControlUpdate();
            }
        }
    }
}
