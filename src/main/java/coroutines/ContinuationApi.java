package coroutines;

import java.util.concurrent.CancellationException;

import select.Selection;

/**
 * Channel-side operations: cancel, read value, iterate and select registration.
 */
public interface ContinuationApi {
    void cancel(CancellationException cancellationException);

    Object getValue();

    PipeIterator iterator();

    Object selectRegister(Selection selection);
}
