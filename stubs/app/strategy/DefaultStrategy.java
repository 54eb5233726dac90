// Stands in for kotlin's FallbackThreadLocalRandom: the bits come from the thread's ThreadLocalRandom.
package app.strategy;

import java.util.concurrent.ThreadLocalRandom;

public final class DefaultStrategy extends SuppressionStrategy {
    @Override
    protected int next(int bits) {
        return ThreadLocalRandom.current().nextInt() >>> (32 - bits);
    }
}
