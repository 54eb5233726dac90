/*
 * Connects the app's stored files with Android documents. refresh reads the file list from the
 * AppSession database and rebuilds root as a directory named after the app's package, with one
 * link for each stored file. The static helpers read a document's name and size through the
 * ContentResolver, refine its MIME type, pick a name that is not yet taken and format sizes for
 * display. getInstance returns the instance that the AppSession holds.
 */
package records;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.fragment.app.AppSession;

import app.service.ConnectionEvents;
import app.ui.FilesActionHandler;

import blocks.BlockId;

import crypto.Version;

import filedao.FileInfo;

import files.FileEntry;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import node.DirectoryLink;
import node.FileLink;

/**
 * The app's files as documents and as the root directory of the store; also signs tokens for the
 * current version with the node's key (ProviderFunction's other kinds).
 */
public final class RecordCodec {
    public static final Version VERSION = new Version(1);

    public final AtomicReference cache = new AtomicReference();
    public final File rootDir;
    public final ConnectionEvents events;
    /** The root directory of all stored files, once refresh has built it. */
    public volatile FileLink root;

    public RecordCodec(File rootDir, ConnectionEvents events) {
        this.rootDir = rootDir;
        this.events = events;
    }

    public static RecordCodec getInstance(Context context) {
        return AppSession.getInstance(context).codec;
    }

    /** The name of the directory whose key is signed: the app's package. */
    public static String loadName(Context context) {
        return context.getPackageName();
    }

    /** Rebuilds the root directory from the stored files of the list. */
    public synchronized void refresh(Context context) {
        // synchronized keeps two rebuilds from interleaving, and the volatile root lets other
        // threads see the new directory once it is assigned.
        AppSession session = AppSession.getInstance(context);
        ArrayList<DirectoryLink> links = new ArrayList<>();
        for (FileInfo file : session.files.fileDao().getFiles()) {
            // A file whose cid is null has no block to link, so it is left out of the directory.
            if (file.cid != null) {
                links.add(new DirectoryLink(new BlockId(file.cid), file.size, file.name));
            }
        }
        // root is replaced only after the whole list is built, so readers see either the old
        // directory or the new one.
        root = FilesActionHandler.createDirectoryWithFiles(session, loadName(context), links);
    }

    /** The document's display name, else the last segment of its uri. */
    public static String getFileName(Context context, Uri uri) {
        String name = query(context, uri, OpenableColumns.DISPLAY_NAME);
        // The fallback covers providers that return no row or a null display name.
        return name != null ? name : uri.getLastPathSegment();
    }

    /** The document's size; throws when the document can't be opened. */
    public static long getFileSize(Context context, Uri uri) throws IOException {
        String size = query(context, uri, OpenableColumns.SIZE);
        // The column is parsed with Long.parseLong, which throws NumberFormatException for text
        // that is not a number.
        if (size != null) {
            return Long.parseLong(size);
        }
        // When the provider reports no size, the document is opened read-only and its size is
        // taken from the descriptor, which the try block closes.
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            return fd.getStatSize();
        }
    }

    private static String query(Context context, Uri uri, String column) {
        // try-with-resources accepts a null cursor and simply doesn't close it. A null cursor, an
        // empty result or a null value all yield null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        }
    }

    /** A generic binary type is refined from the name's extension. */
    public static String getMimeType(String mimeType, String name) {
        // Only application/octet-stream is refined; when the extension is unknown the guess is
        // null and the given type is kept.
        String guessed = "application/octet-stream".equals(mimeType) ? URLConnection.guessContentTypeFromName(name) : null;
        return guessed != null ? guessed : mimeType;
    }

    /** The name, or with " (n)" before its extension for the first n from count on that no name in the list has. */
    public static String uniqueName(List<String> names, String name, int count) {
        String candidate = name;
        if (count > 0) {
            // A dot at index 0, as in ".profile", counts as no extension, so the suffix goes at
            // the end: ".profile (1)".
            int dot = name.lastIndexOf('.');
            candidate = dot > 0 ? name.substring(0, dot) + " (" + count + ")" + name.substring(dot) : name + " (" + count + ")";
        }
        // Each taken candidate recurses with count + 1. For names ["a.txt", "a (1).txt"] and count
        // 0, both of those are taken, so "a (2).txt" is returned.
        return names.contains(candidate) ? uniqueName(names, name, count + 1) : candidate;
    }

    public static CharSequence formatSize(FileEntry entry) {
        if (entry.size < 1024) {
            return entry.size + " B";
        }
        // The exponent is the whole number of 1024 steps and selects the prefix at exponent - 1 in
        // "KMGTPE". For example, 1536 bytes gives exponent 1 and prints "1.5 KB", and Locale.US
        // keeps the decimal point a dot.
        int exponent = (int) (Math.log(entry.size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", entry.size / Math.pow(1024, exponent), "KMGTPE".charAt(exponent - 1));
    }
}
