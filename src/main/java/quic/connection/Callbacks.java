package quic.connection;

/** The no-op frame and packet callbacks. */
public final class Callbacks {
    public static final ReceiveBuffer NONE = new ReceiveBuffer(0);
    public static final ReceiveBuffer DEFAULT = NONE;
    public static final ReceiveBuffer FRAME_CALLBACK = NONE;
    public static final ReceiveBuffer PACKET_CALLBACK = NONE;
}
