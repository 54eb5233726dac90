// Stands in for BouncyCastle's DLOutputStream: an ASN.1 writer (FilesActionHandler's DER role) over the same stream.
package encoding;

import java.io.OutputStream;

import app.ui.FilesActionHandler;

public class DLOutputStream extends FilesActionHandler {
    public DLOutputStream(OutputStream out) {
        super((Object) out);
    }
}
