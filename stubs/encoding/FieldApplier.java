// Compile-only stand-in for BouncyCastle's ASN1Primitive encode step as FilesActionHandler calls it ([runtime-internals]).
package encoding;

import app.ui.FilesActionHandler;

public interface FieldApplier {
    void encode(FilesActionHandler out, boolean withTag);
}
