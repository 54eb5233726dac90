// Stands in for androidx.profileinstaller's ProfileInstaller.DiagnosticsCallback (R8 dropped the diagnostic's
// arguments).
package profile;

public interface DiagnosticsCallback {
    void onResult(int code, Object data);

    void onDiagnostic();
}
