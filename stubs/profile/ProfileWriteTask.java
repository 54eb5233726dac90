// Compile-only stand-in for androidx.profileinstaller's delayed profile write ([runtime-internals]).
package profile;

import android.content.Context;

public class ProfileWriteTask implements Runnable {
    public final Context context;
    public final int kind;

    public ProfileWriteTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
