/*
 * Exercises the message runtime beneath the generated classes. It covers UTF-8 length counting and
 * validation, parse failures on cut input for messages and multihashes, the independence of built
 * messages from their builder, and the round trip of unknown fields. Each test builds its own
 * input and shares nothing with the others.
 */
package protobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.Test;
import relay.proto.ConnectMessage;
import relay.proto.MessageType;
import relay.proto.RelayMessage;
import relay.proto.RelayMessageBuilder;
import relay.proto.Reservation;
import relay.proto.ReservationBuilder;
import relay.proto.StatusCode;

public class RuntimeTest {

    @Test
    public void utf8LengthAndValidity() {
        // 1 + 2 + 3 + 4 is the UTF-8 size of a, é, € and an emoji written as a surrogate pair:
        // one, two, three and four bytes.
        assertEquals(1 + 2 + 3 + 4, Utf8.encodedLength("a\u00e9\u20ac\uD83D\uDE00"));
        // A high surrogate with nothing after it cannot be encoded, so counting throws instead of
        // returning a length.
        assertThrows(UnpairedSurrogateException.class, () -> Utf8.encodedLength("a\uD83D"));
        byte[] text = "a\u00e9\u20ac\uD83D\uDE00".getBytes(StandardCharsets.UTF_8);
        // The whole array, made by the JDK's own encoder from the same text, must be accepted
        // before the broken cases below are tried.
        assertTrue(Utf8.isValidUtf8(text, 0, text.length));
        // a continuation byte missing, a bad continuation, an encoded surrogate, an overlong form
        assertFalse(Utf8.isValidUtf8(text, 0, text.length - 1));
        assertFalse(Utf8.isValidUtf8(new byte[]{(byte) 0xC3, 0x28}, 0, 2));
        assertFalse(Utf8.isValidUtf8(new byte[]{(byte) 0xED, (byte) 0xA0, (byte) 0x80}, 0, 3));
        assertFalse(Utf8.isValidUtf8(new byte[]{(byte) 0xC0, (byte) 0x80}, 0, 2));
    }

    @Test
    public void truncatedBytesThrowParseException() throws Exception {
        RelayMessageBuilder builder = new RelayMessageBuilder();
        builder.setType(MessageType.CONNECT);
        builder.setStatus(StatusCode.NO_RESERVATION);
        byte[] data = builder.build().toByteArray();
        // the status varint (cc 01) loses its last byte
        assertThrows(ParseException.class,
                () -> MessageParser.parse(RelayMessage.DEFAULT_INSTANCE, Arrays.copyOf(data, data.length - 1)));
        // a length prefix pointing past the end, and a multihash whose digest is cut
        assertThrows(ParseException.class,
                () -> GeneratedMessage.parseFrom(ConnectMessage.DEFAULT_INSTANCE, new byte[]{0x12, 0x05, 0x0a}));
        Multihash multihash = Multihash.of(new byte[]{0x12, 0x20, 1, 2});
        // The first varint read is 0x12.
        assertEquals(0x12, multihash.readVarint());
        // The second varint is 0x20, a digest length of 32, but only two bytes follow, so
        // readBytes throws ParseException instead of returning a short array.
        assertThrows(ParseException.class, () -> multihash.readBytes(multihash.readVarint()));
    }

    @Test
    public void builtMessageStaysUnchangedAndUnknownFieldsAreKept() throws Exception {
        RelayMessageBuilder builder = new RelayMessageBuilder();
        builder.setStatus(StatusCode.OK);
        RelayMessage first = builder.build();
        builder.setStatus(StatusCode.NO_RESERVATION);
        RelayMessage second = builder.build();
        // Building twice from one builder yields two distinct objects, and changing the status
        // between builds does not reach the first.
        assertNotSame(first, second);
        assertEquals(StatusCode.OK, first.getStatus());
        assertEquals(StatusCode.NO_RESERVATION, second.getStatus());
        ReservationBuilder reservation = new ReservationBuilder();
        reservation.addAddresses(ByteString.EMPTY);
        Reservation built = reservation.build();
        // The built message's addrs list rejects add.
        assertThrows(UnsupportedOperationException.class, () -> built.addrs.add(ByteString.EMPTY));
        reservation.addAddresses(ByteString.EMPTY);
        // Adding to the builder after build leaves the built message with its single address, so
        // later builder changes do not leak into a message already returned.
        assertEquals(1, built.addrs.size());

        // fields 6 (varint), 9 (fixed32), 10 (fixed64) and 11 (bytes) are not known, and come
        // back out as they came
        byte[] data = HexFormat.of().parseHex("30054d01020304510102030405060708" + "5a020102");
        RelayMessage parsed = (RelayMessage) GeneratedMessage.parseFrom(RelayMessage.DEFAULT_INSTANCE, data);
        // count is 4, one for each unknown field in the input.
        assertEquals(4, parsed.unknownFields.count);
        // Re-encoding gives back the input exactly, so unknown fields keep their numbers, wire
        // types and order.
        assertArrayEquals(data, parsed.toByteArray());
    }
}
