// Stands in for kotlinx.coroutines' AbortFlowException: ends a flow's collection early for the collector it names.
package flows;

import java.util.concurrent.CancellationException;

public final class AbortFlow extends CancellationException {
    public final transient Sink owner;

    public AbortFlow(Sink owner) {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }
}
