// Stands in for androidx.profileinstaller's ProfileInstallerInitializer: after the first frame the profile write is
// scheduled (DispatchRunnable kind 4).
package androidx.profileinstaller;

import android.content.Context;
import android.view.Choreographer;

import app.dispatch.DispatchRunnable;

public class ProfileInstallerInitializer {
    /** Called on the main thread at the app's start. */
    public void create(Context context) {
        Context app = context.getApplicationContext();
        Choreographer.getInstance().postFrameCallback(frameTime -> new DispatchRunnable(this, 4, app).run());
    }
}
