package records;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import crypto.Version;
import app.service.ConnectionEvents;

/** Signs tokens for the current version with the node's key (ProviderFunction's other kinds). */
public final class RecordCodec {
    public static final Version VERSION = new Version(1);

    public final AtomicReference cache = new AtomicReference();
    public final File rootDir;
    public final ConnectionEvents events;

    public RecordCodec(File rootDir, ConnectionEvents events) {
        this.rootDir = rootDir;
        this.events = events;
    }

    /** The name of the directory whose key is signed: the app's package. */
    public static String loadName(Context context) {
        return context.getPackageName();
    }
}
