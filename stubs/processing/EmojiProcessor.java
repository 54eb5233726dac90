// Stands in for emoji2's EmojiEditTextHelper.HelperInternal; with no emoji font it passes input through.
package processing;

import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EmojiProcessor {
    public final EditText view;
    public boolean enabled = true;

    public EmojiProcessor(EditText view) {
        this.view = view;
    }

    /**
     * Returns the listener unwrapped, where emoji2 from API 19 wraps it.
     */
    public KeyListener filterKeyListener(KeyListener listener) {
        return listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public InputConnection onCreateInputConnection(InputConnection connection, EditorInfo info) {
        return connection;
    }
}
