/*
 * One shared instance does the merge, freeze and write work for every message class, using the
 * methods each message defines instead of per-class schemas. mergeFrom goes through the wire
 * format, makeImmutable scans public fields by reflection, and writeTo writes the known fields
 * first and the unknown ones after them.
 */
package protobuf;

import java.lang.reflect.Field;

import app.ui.FilesActionHandler;

/**
 * Merges, freezes and writes messages of any class through the methods each message defines.
 */
public class MessageSerializer {
    public static final MessageSerializer INSTANCE = new MessageSerializer();

    // Merges source into target, as if source's bytes were parsed into target.
    public void mergeFrom(GeneratedMessage target, GeneratedMessage source) {
        try {
            // Round-trips through bytes, so fields combine exactly as they would when parsing the
            // source's encoding into target.
            target.mergeFrom(Multihash.of(source.toByteArray()));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    // Freezes the message's repeated fields.
    public void makeImmutable(GeneratedMessage message) {
        try {
            for (Field field : message.getClass().getFields()) {
                // Matches the declared type exactly, so a field declared as List or MutableList is
                // skipped; a matching value is cast to MutableList and frozen in place.
                if (field.getType() == ProtoList.class) {
                    ((MutableList<?>) field.get(message)).isMutable = false;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // output: a Packet or the field writer over one (FilesActionHandler, as writeGroup hands it on).
    public void writeTo(MessageLite message, Object output) {
        GeneratedMessage generated = (GeneratedMessage) message;
        Packet out = (Packet) (output instanceof FilesActionHandler ? ((FilesActionHandler) output).target : output);
        generated.writeTo(out);
        if (generated.unknownFields != null) {
            generated.unknownFields.writeTo(out);
        }
    }
}
