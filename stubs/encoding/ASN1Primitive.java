// Stands in for BouncyCastle's ASN1Primitive as FilesActionHandler's DER role writes it: encode(out, withTag).
package encoding;

import app.ui.FilesActionHandler;

public interface ASN1Primitive {
    void encode(FilesActionHandler out, boolean withTag);
}
