// Stands in for emoji2's EmojiEditTextHelper: an EditText's helper holding its processor.
package emoji;

import android.widget.EditText;

import processing.EmojiProcessor;

public class EmojiHelper {
    public final Object processor;

    public EmojiHelper(EditText view) {
        this.processor = new EmojiProcessor(view);
    }
}
