package quic.connection;

import java.net.DatagramSocket;
import java.util.function.Consumer;

/**
 * Holds the socket and handlers for a receive thread. The thread is created here but not started,
 * and closing begins as false.
 */
public final class ReceiverLoop
{
    public final Consumer errorHandler;
    public final Consumer packetHandler;
    public final DatagramSocket socket;
    public final Thread thread;
    public volatile boolean closing = false;

    public ReceiverLoop(
            DatagramSocket socket,
            PacketHandler packetHandler,
            Consumer errorHandler
    )
    {
        this.socket = socket;
        this.errorHandler = errorHandler;
        this.packetHandler = packetHandler;
        this.thread = new Thread(new androidx.activity.d_2(17, this), "receiver-loop");
        // A daemon thread never keeps the JVM alive. Priority 10 equals Thread.MAX_PRIORITY.
        this.thread.setDaemon(true);
        this.thread.setPriority(10);
    }
}
