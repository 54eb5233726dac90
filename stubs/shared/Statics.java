// Stands in for WorkManager's CancelWorkRunnable statics (cancel a work by its id) and ProfileInstaller's
// LOG_DIAGNOSTICS (results and diagnostics logged).
package shared;

import android.util.Log;

import profile.DiagnosticsCallback;
import work.WorkManagerCore;

public final class Statics {
    public static DiagnosticsCallback diagnostics = new DiagnosticsCallback() {
        @Override
        public void onResult(int code, Object data) {
            Log.d("ProfileInstaller", "result " + code + (data != null ? " " + data : ""));
        }

        @Override
        public void onDiagnostic() {
            Log.d("ProfileInstaller", "diagnostic");
        }
    };

    public static void cancelWork(WorkManagerCore workManager, String id) {
        workManager.stop(id);
    }
}
