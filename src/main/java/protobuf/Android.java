/*
 * Probes for a device-only class; any failure, linkage errors included, means not on a device.
 */
package protobuf;

public final class Android {

    // libcore's Memory class exists only on an Android device's runtime.
    public static boolean isOnAndroidDevice() {
        try {
            Class.forName("libcore.io.Memory");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
