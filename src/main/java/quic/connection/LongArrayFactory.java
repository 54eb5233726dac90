/*
 * Allocates a Long array of the requested size, for toArray-style calls.
 */
package quic.connection;

import java.util.function.IntFunction;

public final class LongArrayFactory implements IntFunction<Long[]> {
    @Override
    public Long[] apply(int size) {
        return new Long[size];
    }
}
