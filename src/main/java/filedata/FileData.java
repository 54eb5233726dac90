/*
 * Encodes and decodes one UnixFS Data message. writeTo writes type even when it is zero, and every
 * other field only when it is set. mergeField reads fields by their wire tag and accepts
 * blocksizes both one per tag and packed. FileDataBuilder sets the fields.
 */
package filedata;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.MethodToInvoke;
import protobuf.Multihash;
import protobuf.MutableList;
import protobuf.Packet;
import protobuf.ParseException;
import protobuf.ProtoList;

/**
 * The UnixFS Data message of a file or directory node: DataType Type = 1, bytes Data = 2, uint64
 * filesize = 3, repeated uint64 blocksizes = 4, and the app's own string name = 9, which UnixFS
 * does not have. Type is always written; a null field is not set.
 */
public final class FileData extends GeneratedMessage {
    public static final FileData defaultInstance = registerDefaultInstance(FileData.class, new FileData());

    /**
     * Holds the DataType number; 0 (Raw) is still written.
     */
    public int type;
    public ByteString data;
    /**
     * Boxed so that null means unset; a set value of 0 is still written.
     */
    public Long filesize;
    public ProtoList<Long> blocksizes = MutableList.empty();
    public String name;

    @Override
    public Object dynamicMethod(MethodToInvoke method, GeneratedMessage argument) {
        return switch (method) {
            case NEW_MUTABLE_INSTANCE -> new FileData();
            case NEW_BUILDER -> new FileDataBuilder();
            default -> super.dynamicMethod(method, argument);
        };
    }

    @Override
    protected void writeTo(Packet out) {
        out.writeInt32(1, type);
        if (data != null) {
            out.writeBytes(2, data);
        }
        if (filesize != null) {
            out.writeUInt64(3, filesize);
        }
        // Always written unpacked, one tag 32 per size, although mergeField also reads the packed
        // form.
        for (long size : blocksizes) {
            out.writeUInt64(4, size);
        }
        if (name != null) {
            out.writeString(9, name);
        }
    }

    @Override
    protected boolean mergeField(int tag, Multihash in) throws ParseException {
        switch (tag) {
            // Tags are field << 3 | wire type: 8 is field 1 varint, 18 field 2 bytes, 24 field 3
            // varint, 32 field 4 varint, 34 field 4 length-delimited, 74 field 9 bytes.
            case 8 -> type = in.readVarint();
            case 18 -> data = in.readByteString();
            case 24 -> filesize = in.readVarint64();
            case 32 -> blocksizes = append(blocksizes, in.readVarint64());
            case 34 -> {
                // packed form of blocksizes
                Multihash packed = Multihash.of(in.readBytes(in.readVarint()));
                // The sub-reader covers just the length read before it, and varints are decoded
                // until its position reaches its limit. For example, the bytes 03 01 80 01 add 1
                // and then 128 to blocksizes.
                while (packed.position < packed.limit) {
                    blocksizes = append(blocksizes, packed.readVarint64());
                }
            }
            // A repeated tag 74 overwrites the earlier name, so the last one read wins.
            case 74 -> name = in.readString();
            default -> {
                return false;
            }
        }
        return true;
    }
}
