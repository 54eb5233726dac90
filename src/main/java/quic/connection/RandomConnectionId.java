/*
 * Creates a connection id set seeded with one entry whose id is eight bytes drawn from a fresh
 * SecureRandom on each construction.
 */
package quic.connection;

import registry.ConnectionIdSet;
import java.security.SecureRandom;

public final class RandomConnectionId extends ConnectionIdSet
{
    public RandomConnectionId()
    {
        super(RandomConnectionId.createEntry());
    }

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
