// Stands in for BouncyCastle's DEROutputStream: the DL writer whose primitives write their DER form.
package encoding;

import java.io.OutputStream;

public class DEROutputStream extends DLOutputStream {
    public DEROutputStream(OutputStream out) {
        super(out);
    }
}
