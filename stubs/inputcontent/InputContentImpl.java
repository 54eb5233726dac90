// Stands in for androidx.core's InputContentInfoCompat implementation interface.
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

public interface InputContentImpl {
    Uri getContentUri();

    ClipDescription getDescription();

    Uri getLinkUri();

    Object getInputContentInfo();

    void requestPermission();
}
