/*
 * Collects a packet's frames and their callbacks before the packet is built, and estimates its
 * size. addFrame appends to all three lists, so index i of each list refers to the same frame.
 */
package quic.connection;

import java.util.List;
import java.util.function.Consumer;

/** A packet being assembled: its frames with their loss and ack callbacks, kept in step. */
public final class PacketBuilder {
    public final PacketSpace level;
    public final List<EncodedFrame> frames;
    public final List<Consumer> lossCallbacks;
    public final List<Consumer> ackCallbacks;
    public final long packetNumber;
    public final byte[] sourceConnectionId;
    public final byte[] destinationConnectionId;

    public PacketBuilder(PacketSpace level, List frames, List lossCallbacks, List ackCallbacks,
                         long packetNumber, byte[] sourceConnectionId, byte[] destinationConnectionId) {
        this.level = level;
        this.frames = frames;
        this.lossCallbacks = lossCallbacks;
        this.ackCallbacks = ackCallbacks;
        this.packetNumber = packetNumber;
        this.sourceConnectionId = sourceConnectionId;
        this.destinationConnectionId = destinationConnectionId;
    }

    public void addFrame(EncodedFrame frame, Consumer lossCallback, Consumer ackCallback) {
        frames.add(frame);
        lossCallbacks.add(lossCallback);
        ackCallbacks.add(ackCallback);
    }

    /** An upper bound of the protected packet's size with extra more frame bytes. */
    public int projectedSize(int extra) {
        // The short header counts the first byte, the destination id, up to 4 packet number bytes
        // and a 16-byte tag. With an 8-byte id, no frames and extra of 100, that is 1+8+4+16+100 =
        // 129.
        int size = 1 + destinationConnectionId.length + 4 + 16 + extra;
        if (level != PacketSpace.App) {
            // Long headers add the version, two id-length bytes, the source id, a 2-byte length
            // and, for Initial, the token length byte. With 8-byte ids, an Initial packet totals
            // 129+4+1+1+8+2+1 = 146.
            size += 4 + 1 + 1 + sourceConnectionId.length + 2 + (level == PacketSpace.Initial ? 1 : 0);
        }
        for (EncodedFrame frame : frames) {
            size += frame.data.length;
        }
        return size;
    }
}
