/*
 * Picks a drawable by mime type prefix: image, then text, else a generic file icon.
 */
package store;

import threads.server.R;

/** The icon of a file by its mime type. */
public final class FileIcons {
    public static int iconFor(String mimeType) {
        // Matching is by prefix and case-sensitive, so "image/png" gets the image icon but
        // "Image/png" falls to ic_file; a null type throws NullPointerException here.
        if (mimeType.startsWith("image/")) {
            return R.drawable.ic_image;
        }
        if (mimeType.startsWith("text/")) {
            return R.drawable.ic_text;
        }
        return R.drawable.ic_file;
    }
}
