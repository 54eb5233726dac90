// Compile-only stand-in for androidx.profileinstaller's delayed profile write ([runtime-internals]).
package profile;

import android.content.Context;

public class ProfileWriteTask implements Runnable {
    public ProfileWriteTask(Context context, int kind) {
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("profile writes: [runtime-internals]");
    }
}
