/*
 * Builds a Directory whose Key is the entire contents of the file named name inside rootDir.
 */
package storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import crypto.Directory;
import crypto.Key;

/** Loads a directory's key from the file of that name under the root. */
public final class DirectoryLoader {
    public static Directory load(File rootDir, String name) throws IOException {
        // A missing or unreadable file surfaces as the IOException from readAllBytes; an empty
        // file gives a key of zero bytes.
        return new Directory(new Key(Files.readAllBytes(new File(rootDir, name).toPath())));
    }
}
