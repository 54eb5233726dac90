/*
 * Applies one RTT variance update with a deviation computed beforehand, as an IntUnaryOperator.
 */
package quic.connection;

import java.util.function.IntUnaryOperator;

/** rttvar = 3/4 rttvar + 1/4 |smoothed - sample|. */
public final class RttVarianceUpdate implements IntUnaryOperator {
    public final int deviation;

    public RttVarianceUpdate(int deviation) {
        this.deviation = deviation;
    }

    @Override
    public int applyAsInt(int variance) {
        // Integer division truncates: variance 40 and deviation 20 give 140 / 4 = 35.
        return (3 * variance + deviation) / 4;
    }
}
