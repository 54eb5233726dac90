// Compile-only stand-in for BouncyCastle's DER/DL output stream that FilesActionHandler's DER writer role makes ([runtime-internals]).
package encoding;

import java.io.OutputStream;

public class CodedOutput {
    public final OutputStream out;

    public CodedOutput(OutputStream out) {
        this.out = out;
    }
}
