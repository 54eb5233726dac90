// Stands in for androidx.lifecycle.MutableLiveData: a value posted to the main thread's observers.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class MutableLiveData<T> {
    private final List<Consumer<T>> observers = new CopyOnWriteArrayList<>();
    private volatile T value;

    /** Sets the value on the main thread and hands it to each observer there. */
    public void post(T value) {
        // Each post reaches the observers, unlike LiveData's postValue, which keeps only the
        // latest pending value.
        new Handler(Looper.getMainLooper()).post(() -> {
            this.value = value;
            for (Consumer<T> observer : observers) {
                observer.accept(value);
            }
        });
    }

    /** Adds the observer (on the main thread); it gets the current value at once when there is one. */
    public void observe(Consumer<T> observer) {
        observers.add(observer);
        if (value != null) {
            observer.accept(value);
        }
    }

    public T getValue() {
        return value;
    }
}
