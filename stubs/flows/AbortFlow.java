// Stands in for kotlinx.coroutines' AbortFlowException: ends a flow's collection early for the collector it names.
package flows;

import java.util.concurrent.CancellationException;

public final class AbortFlow extends CancellationException {
    public final transient FlowCollector owner;

    public AbortFlow(FlowCollector owner) {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }
}
