/*
 * Maps a size by mode: mode 0 doubles it, e.g. 600 to 1200, and any other mode adds 4, e.g. 1200
 * to 1204; int overflow wraps.
 */
package quic.connection;

public final class SizeAdjuster
        implements java.util.function.IntUnaryOperator
{
    public final int mode;

    public SizeAdjuster(int mode)
    {
        this.mode = mode;
    }

    @Override
    public final int applyAsInt(int i)
    {
        switch (this.mode)
        {
            case 0:
            {
                return i * 2;
            }
            default:
                final java.util.List items = tls.SupportedItems.items;
                return i + 4;
        }
    }
}
