/*
 * Writes protobuf fields into the inherited ByteArrayOutputStream buffer. Each writer emits a tag
 * made of the field number and wire type, then the value: a varint for wire type 0, little-endian
 * bytes for the fixed widths, and a varint length before length-delimited data.
 */
package protobuf;

import java.io.ByteArrayOutputStream;

/**
 * Collects a message's fields in the protobuf wire format. wrapper holds the writer object that
 * wraps this output, if any.
 */
public final class Packet extends ByteArrayOutputStream {
    public Object wrapper;

    public void writeVarint(long value) {
        // Seven bits per byte, with the high bit set while more bytes follow; 300 is written as
        // 0xAC 0x02.
        while ((value & ~0x7FL) != 0) {
            write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        write((int) value);
    }

    public void writeTag(int field, int wireType) {
        writeVarint(field << 3 | wireType);
    }

    // A negative value is sign-extended to 10 bytes.
    public void writeInt32(int field, int value) {
        writeTag(field, 0);
        // Widening to long sign-extends, so -1 is written as nine 0xFF bytes followed by 0x01.
        writeVarint(value);
    }

    public void writeUInt32(int field, int value) {
        writeTag(field, 0);
        // Masking keeps negatives to five bytes: -1 goes out as the varint of 0xFFFFFFFF.
        writeVarint(value & 0xFFFFFFFFL);
    }

    public void writeUInt64(int field, long value) {
        writeTag(field, 0);
        writeVarint(value);
    }

    public void writeBool(int field, boolean value) {
        writeTag(field, 0);
        write(value ? 1 : 0);
    }

    public void writeFixed32(int field, int value) {
        writeTag(field, 5);
        writeLittleEndian(value, 4);
    }

    public void writeFixed64(int field, long value) {
        writeTag(field, 1);
        writeLittleEndian(value, 8);
    }

    private void writeLittleEndian(long value, int size) {
        for (int i = 0; i < size; i++) {
            write((int) (value >>> 8 * i));
        }
    }

    public void writeBytes(int field, ByteString value) {
        writeTag(field, 2);
        writeVarint(value.size());
        write(value.bytes, 0, value.size());
    }

    public void writeString(int field, String value) {
        writeBytes(field, new LiteralByteString(value.getBytes(Charsets.UTF_8)));
    }

    public void writeMessage(int field, MessageLite value, MessageSerializer serializer) {
        // The body goes into its own Packet first because its length has to be written before it.
        Packet body = new Packet();
        serializer.writeTo(value, body);
        writeTag(field, 2);
        // count and buf are ByteArrayOutputStream's protected fields, read directly so the body is
        // not copied again.
        writeVarint(body.count);
        write(body.buf, 0, body.count);
    }

    public void writeMessage(int field, MessageLite value) {
        writeMessage(field, value, MessageSerializer.INSTANCE);
    }
}
