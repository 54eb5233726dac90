/*
 * Checked exception carrying a numeric error code with its reason; toString prints the code then
 * the message, e.g. 201 Peer is gated x.
 */
package quic.connection;

public final class TransportException extends Exception
{
    public final long errorCode;

    public TransportException(long errorCode, String reason)
    {
        super(reason);
        this.errorCode = errorCode;
    }

    public TransportException(ErrorCode error, String reason)
    {
        super(reason);
        // Takes the numeric code from the ErrorCode constant.
        long errorCode = error.code;
        this.errorCode = errorCode;
        if (error != ErrorCode.NO_ERROR)
        {
            toString();
        }
    }

    @Override
    public final String toString()
    {
        long errorCode = this.errorCode;
        return errorCode + " " + getMessage();
    }
}
