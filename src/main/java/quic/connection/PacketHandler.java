/*
 * Routes received datagrams and errors by mode: mode 0 feeds datagrams to a ClientConnection, mode
 * 1 forwards Throwables passed to accept to that connection's onError, and the ConnectionEvents
 * constructor's mode 2 dispatches datagrams to ConnectionEvents. The constructors pick the mode
 * from the target type; the int of the two-argument ClientConnection form only selects mode 1 and
 * its value is ignored.
 */
package quic.connection;

import dispatch.ConnectionEvents;
import java.nio.ByteBuffer;

public final class PacketHandler
        implements java.util.function.Consumer
{
    public int mode;
    public final Object target;

    public PacketHandler(int i, Object obj)
    {
        this.mode = i;
        this.target = obj;
    }

    public PacketHandler(ConnectionEvents connectionEvents)
    {
        this(2, connectionEvents);
    }

    public PacketHandler(ClientConnection clientConnection)
    {
        this(0, clientConnection);
    }

    public PacketHandler(ClientConnection clientConnection, int i)
    {
        this(1, clientConnection);
    }

    public final void handlePacket(java.net.DatagramPacket datagramPacket)
    {
        switch (this.mode)
        {
            case 0:
            {
                // Only the first getLength bytes are wrapped, e.g. 1200 bytes received into a
                // 1500-byte buffer; the ByteBuffer shares the packet's array rather than copying
                // it.
                try
                {
                    (
                            (ClientConnection) this.target
                    ).processDatagram(
                            System.currentTimeMillis(),
                            ByteBuffer.wrap(datagramPacket.getData(), 0, datagramPacket.getLength())
                    );
                }
                catch (Exception e)
                {
                    (
                            (ClientConnection) this.target
                    ).onError(e);
                    return;
                }
                return;
            }
            default:
            {
                try
                {
                    // Every Throwable from dispatch, Errors included, is swallowed, whereas mode 0
                    // catches only Exception and lets Errors propagate.
                    ConnectionEvents.dispatch(
                            (ConnectionEvents) this.target,
                            System.currentTimeMillis(),
                            datagramPacket
                    );
                }
                catch (Throwable ignored)
                {
                }
                return;
            }
        }
    }

    @Override
    public final void accept(Object o)
    {
        switch (this.mode)
        {
            case 1:
            {
                Throwable t = (Throwable) o;
                ((ClientConnection) this.target).onError(t);
                return;
            }
            default:
                // Modes 0 and 2 expect a DatagramPacket here; anything else throws
                // ClassCastException.
                handlePacket((java.net.DatagramPacket) o);
        }
    }
}
