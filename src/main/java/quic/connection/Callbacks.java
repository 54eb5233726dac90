/*
 * All four constants are the same StateCallback(0) instance, so any of them can stand for no
 * callback.
 */
package quic.connection;

/** The no-op frame and packet callbacks. */
public final class Callbacks {
    public static final StateCallback NONE = new StateCallback(0);
    public static final StateCallback DEFAULT = NONE;
    public static final StateCallback FRAME_CALLBACK = NONE;
    public static final StateCallback PACKET_CALLBACK = NONE;
}
