// Stands in for androidx.core FontRequestWorker.TypefaceResult: a status and the typeface.
package loading;

public class Outcome {
    public final int status;
    public final Object result;

    public Outcome(int status, Object result) {
        this.status = status;
        this.result = result;
    }
}
