// Stands in for WorkManager's Operation.State: SUCCESS, or a failure with its cause.
package work;

public final class OperationState {
    public static final OperationState SUCCESS = new OperationState(null);
    public final Throwable failure;

    public OperationState(Throwable failure) {
        this.failure = failure;
    }
}
