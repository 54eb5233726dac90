/*
 * Fans a packet's frames out to callbacks by position: frame i goes to callbacks.get(i), so the
 * list must follow the frame order and be at least as long.
 */
package quic.connection;

import java.util.List;
import java.util.function.Consumer;

/** Hands each frame of a packet to the callback registered with it. */
public final class CombinedCallback implements Consumer<Packet> {
    public final List<Consumer> callbacks;

    public CombinedCallback(List<Consumer> callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void accept(Packet packet) {
        EncodedFrame[] frames = packet.getFrames();
        for (int i = 0; i < frames.length; i++) {
            callbacks.get(i).accept(frames[i]);
        }
    }
}
