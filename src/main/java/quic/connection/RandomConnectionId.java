package quic.connection;

import connectionid.ConnectionIdSource;
import java.security.SecureRandom;

public final class RandomConnectionId extends ConnectionIdSource
{
    public RandomConnectionId()
    {
        super(RandomConnectionId.createEntry());
    }

    /**
     * Builds the entry around eight bytes from a fresh SecureRandom each call.
     */
    private static ConnectionIdEntry createEntry()
    {
        byte[] ts = new byte[8];
        (new SecureRandom()).nextBytes(ts);
        return new ConnectionIdEntry(
                0,
                ts,
                null, 2
        );
    }
}
