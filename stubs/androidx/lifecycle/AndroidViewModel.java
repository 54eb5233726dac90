// Stands in for androidx.lifecycle's AndroidViewModel: a view model that holds the application.
package androidx.lifecycle;

import android.app.Application;

/**
 * Extends no ViewModel here, unlike the androidx class.
 */
public class AndroidViewModel {
    private final Application application;

    public AndroidViewModel(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
