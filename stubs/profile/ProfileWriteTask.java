// Stands in for androidx.profileinstaller's background profile write (kind 0): the app's baseline profile asset is
// copied to the runtime's profile of the package; the result code goes to Statics.diagnostics (1 written, 4 not
// writable, 6 no baseline profile, 7 read or write error).
package profile;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import shared.Statics;

public class ProfileWriteTask implements Runnable {
    private final Context context;

    public ProfileWriteTask(Context context, int kind) {
        this.context = context;
    }

    @Override
    public void run() {
        new Thread(() -> Statics.diagnostics.onResult(write(), null), "ProfileInstaller").start();
    }

    private int write() {
        File dir = new File("/data/misc/profiles/cur/0/" + context.getPackageName());
        try (InputStream in = context.getAssets().open("dexopt/baseline.prof")) {
            if (!dir.canWrite()) {
                return 4;
            }
            try (OutputStream out = new FileOutputStream(new File(dir, "primary.prof"))) {
                // Copies the asset bytes as they are, while androidx.profileinstaller transcodes
                // the profile to the format of the device's runtime before writing it.
                in.transferTo(out);
            }
            return 1;
        } catch (FileNotFoundException e) {
            return 6;
        } catch (IOException e) {
            return 7;
        }
    }
}
