/*
 * Pairs a future with the relay limits for one connect attempt; both fields are final and are set
 * only by the constructor.
 */
package relay;

import java.util.concurrent.CompletableFuture;

import base.AbstractFrame;
import config.RelayLimits;

/** A relayed connect in progress: the future of the peer's STOP reply and the relay's limits. */
public final class ConnectHandler extends AbstractFrame {
    public final CompletableFuture future;
    public final RelayLimits limits;

    public ConnectHandler(CompletableFuture future, RelayLimits limits) {
        this.future = future;
        this.limits = limits;
    }
}
