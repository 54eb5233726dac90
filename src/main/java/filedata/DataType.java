/*
 * Lists the UnixFS node kinds with the number each has in the Data message's type field.
 */
package filedata;

/**
 * The UnixFS node type.
 */
public enum DataType {
    Raw(0),
    Directory(1),
    File(2),
    Metadata(3),
    Symlink(4),
    HAMTShard(5);

    public final int number;

    DataType(int number) {
        this.number = number;
    }
}
