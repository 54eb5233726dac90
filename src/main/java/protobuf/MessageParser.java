/*
 * Its static parse delegates straight to GeneratedMessage.parseFrom; instances hold no state.
 */
package protobuf;

/**
 * The parser a message hands out for GET_PARSER.
 */
public class MessageParser {

    public static GeneratedMessage parse(GeneratedMessage defaultInstance, byte[] data) throws ParseException {
        return GeneratedMessage.parseFrom(defaultInstance, data);
    }
}
