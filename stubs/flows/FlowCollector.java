// Stands in for kotlinx.coroutines.flow.FlowCollector: takes each value of a flow (BaseContinuation.SUSPENDED while
// it waits, then it resumes the state it was given).
package flows;

import continuations.BaseContinuation;

public interface FlowCollector {
    Object emit(Object value, BaseContinuation continuation);
}
