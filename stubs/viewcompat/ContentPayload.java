// Stands in for androidx.core's ContentInfoCompat.Compat.
package viewcompat;

import android.content.ClipData;
import android.view.ContentInfo;

public interface ContentPayload {
    ContentInfo getWrapped();

    ClipData getClip();

    int getSource();

    int getFlags();
}
