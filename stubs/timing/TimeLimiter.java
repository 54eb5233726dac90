// Stands in for WorkManager's TimeLimiter: a tracked run of a work is stopped through its launcher once its time is up
// (DispatchRunnable kind 7 on the main looper).
package timing;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchRunnable;

import runtime.StartStopToken;

import work.WorkLauncher;

public class TimeLimiter {
    public final Object launcher;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TimeLimiter(WorkLauncher launcher) {
        this.launcher = launcher;
    }

    public void track(StartStopToken token, long timeoutMillis) {
        // Nothing keeps the token, so this post can't be withdrawn, while WorkManager's
        // TimeLimiter keeps it so that cancel(token) removes the pending stop.
        handler.postDelayed(new DispatchRunnable(this, 7, token), timeoutMillis);
    }
}
