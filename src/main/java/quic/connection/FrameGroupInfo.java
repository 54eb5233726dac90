package quic.connection;

/**
 * Metadata about a contained frame type.
 */
public interface FrameGroupInfo {

    /**
     * Error field (null if noErrorCode).
     *
     * @return the contained error code
     */
    PacketKeys getError();

    /**
     * Check if the contained frame is an error.
     *
     * @return boolean if an error is contained
     */
    boolean hasError();

    /**
     * All contained frames length.
     *
     * @return the datagram length
     */
    long getLength();

    /**
     * A group of contained frames.
     *
     * @return the frames
     */
    FrameParser[] getFrames();

    /**
     * The encoding state this frame is in.
     *
     * @return the encoding state
     */
    default PacketSpace getState() {
        // Requires getHeader() to be non-null, otherwise this throws NullPointerException.
        return getHeader().space;
    }

    PacketHeader getHeader();
}
