// Stands in for emoji2's EmojiTextViewHelper implementation: the text view it serves.
package textview;

import android.widget.TextView;

public class TextViewHelper {
    public final TextView textView;

    public TextViewHelper(TextView textView) {
        this.textView = textView;
    }
}
