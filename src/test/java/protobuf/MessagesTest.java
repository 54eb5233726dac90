/*
 * Builds one message of each wire family, checks its bytes against a fixed hex encoding, then
 * parses those bytes and reads the fields back. Messages are built two ways: through typed setters
 * on the builders, and by writing fields straight into builder.instance after copyOnWrite or
 * ensureMutable. Repeated fields written that way grow through GeneratedMessage.append or
 * mutableCopy. The two helpers turn hex text and int lists into the byte[] and ByteString values
 * the assertions compare. Tests share no state, so they can run in any order.
 */
package protobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.security.DefaultInstance;
import app.security.ProtoMessage;
import app.security.Protocol;
import dag.DagLink;
import dag.DagLinkBuilder;
import dag.DagNode;
import dag.DagNodeBuilder;
import dht.DhtMessage;
import dht.DhtMessageBuilder;
import dht.MessageType;
import dht.Peer;
import dht.PeerBuilder;
import filedata.DataType;
import filedata.FileData;
import filedata.FileDataBuilder;
import holepunch.HolePunch;
import holepunch.HolePunchBuilder;
import identification.Identify;
import identification.IdentifyBuilder;
import java.util.HexFormat;
import java.util.List;
import org.junit.Test;
import relay.proto.ConnectBuilder;
import relay.proto.ConnectMessage;
import relay.proto.ConnectType;
import relay.proto.Limit;
import relay.proto.LimitBuilder;
import relay.proto.PeerInfo;
import relay.proto.PeerInfoBuilder;
import relay.proto.RelayMessage;
import relay.proto.RelayMessageBuilder;
import relay.proto.Reservation;
import relay.proto.ReservationBuilder;
import relay.proto.StatusCode;

/**
 * Each family is built as its callers build it, compared with the public schema's encoding of
 * the same values (made with the reference protobuf encoder), and parsed back.
 */
public class MessagesTest {

    /**
     * HexFormat reads two hex digits per byte; an odd length or a non-hex character throws, which
     * fails the test instead of giving short input.
     */
    static byte[] hex(String hex) {
        return HexFormat.of().parseHex(hex);
    }

    /**
     * Each int is narrowed to its low 8 bits, so 255 and -1 both give 0xFF. The bytes are copied
     * into a ByteString so they compare by value with parsed fields.
     */
    static ByteString bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return ByteString.copyFrom(b);
    }

    @Test
    public void dhtFindNodeWithCloserPeer() throws Exception {
        PeerBuilder peerBuilder = (PeerBuilder) Peer.DEFAULT_INSTANCE.newBuilder();
        // Every direct write to a builder's instance in this class comes after a copyOnWrite or
        // ensureMutable call on that builder.
        peerBuilder.copyOnWrite();
        Peer peer = (Peer) peerBuilder.instance;
        peer.id = bytes(9);
        // addrs is swapped for a mutable copy before add is called; lists that come out of parsing
        // report isMutable false, as the end of this test checks.
        peer.addrs = GeneratedMessage.mutableCopy(peer.addrs);
        peer.addrs.add(bytes(7, 7));
        MessageBuilder builder = (DhtMessageBuilder) DhtMessage.DEFAULT_INSTANCE.newBuilder();
        builder.ensureMutable();
        DhtMessage request = (DhtMessage) builder.instance;
        request.type = MessageType.FIND_NODE.getNumber();
        request.key = LiteralByteString.copyOf(new byte[]{1, 2, 3});
        // append returns the list to keep, so its result is stored back into closerPeers; the Peer
        // is built first so the request holds a finished message.
        request.closerPeers = GeneratedMessage.append(request.closerPeers, peerBuilder.build());
        byte[] data = builder.build().toByteArray();
        // The expected bytes are fixed, so any change to field numbers, field order or length
        // prefixes in the writer fails here first.
        assertArrayEquals(hex("0804120301020342070a010912020707"), data);

        DhtMessage parsed = (DhtMessage) GeneratedMessage.parse(DhtMessage.DEFAULT_INSTANCE, data);
        // type is kept as a plain number and mapped back to the enum with forNumber.
        assertEquals(MessageType.FIND_NODE, MessageType.forNumber(parsed.type));
        assertEquals(bytes(1, 2, 3), parsed.key);
        assertEquals(bytes(9), parsed.closerPeers.get(0).id);
        assertEquals(List.of(bytes(7, 7)), parsed.closerPeers.get(0).addrs);
        // Parsed repeated fields come back frozen, so code that edits a parsed message must copy
        // the list first, as the hole punch test does.
        assertFalse(((MutableList<?>) parsed.closerPeers).isMutable);
    }

    @Test
    public void identifyWithPublicKey() throws Exception {
        IdentifyBuilder builder = (IdentifyBuilder) Identify.DEFAULT_INSTANCE.newBuilder();
        // Setters and direct writes are mixed on one builder: setPublicKey runs before
        // copyOnWrite, and the parse-back shows its value survives into the built message.
        builder.setPublicKey(bytes(8, 1));
        builder.copyOnWrite();
        Identify message = (Identify) builder.instance;
        message.listenAddrs = GeneratedMessage.append(message.listenAddrs, bytes(1));
        message.protocols = GeneratedMessage.append(message.protocols, "a");
        builder.setProtocolVersion("p/1");
        // é is one char but two UTF-8 bytes, so agentVersion is written with length 2 and read
        // back as the same single char.
        builder.setAgentVersion("\u00e9");
        byte[] data = builder.build().toByteArray();
        assertArrayEquals(hex("0a0208011201011a01612a03702f313202c3a9"), data);

        Identify parsed = (Identify) GeneratedMessage.parseFrom(Identify.DEFAULT_INSTANCE, data);
        assertEquals(bytes(8, 1), parsed.publicKey);
        assertEquals(List.of(bytes(1)), parsed.listenAddrs);
        assertEquals(List.of("a"), parsed.protocols);
        assertEquals("p/1", parsed.protocolVersion);
        assertEquals("\u00e9", parsed.agentVersion);
    }

    @Test
    public void publicKeyNeedsBothRequiredFields() throws Exception {
        DefaultInstance builder = (DefaultInstance) ProtoMessage.defaultInstance.newBuilder();
        builder.prepare();
        builder.setData(bytes(5, 6));
        // Type and Data are both required: with only Data set, build throws
        // UninitializedMessageException instead of writing an incomplete key.
        assertThrows(UninitializedMessageException.class, builder::build);
        builder.setType(Protocol.Ed25519);
        // Once setType fills the second required field, the same builder builds, so a failed build
        // leaves the builder usable.
        byte[] data = builder.build().toByteArray();
        assertArrayEquals(hex("080112020506"), data);

        ProtoMessage parsed = (ProtoMessage) GeneratedMessage.parseFrom(ProtoMessage.defaultInstance, data);
        // protocol_ holds the raw key type number; forNumber maps it back to Ed25519.
        assertEquals(Protocol.Ed25519, Protocol.forNumber(parsed.protocol_));
        assertEquals(bytes(5, 6), parsed.data_);
        // key type 7 is no KeyType: it stays an unknown field, so Type counts as missing
        assertThrows(ParseException.class,
                () -> GeneratedMessage.parseFrom(ProtoMessage.defaultInstance, hex("0807120105")));
    }

    @Test
    public void relayHopReserveAndStatus() throws Exception {
        PeerInfoBuilder peerBuilder = (PeerInfoBuilder) PeerInfo.getDefaultInstance().newBuilderForType();
        peerBuilder.setId(bytes(0, 1));
        RelayMessageBuilder request = (RelayMessageBuilder) RelayMessage.getDefaultInstance().newBuilderForType();
        request.setDestination(peerBuilder.build());
        request.setType(relay.proto.MessageType.RESERVE);
        // RESERVE is 0, still written because type is set
        assertArrayEquals(hex("080012040a020001"), request.build().toByteArray());

        ReservationBuilder reservation = (ReservationBuilder) Reservation.getDefaultInstance().newBuilderForType();
        reservation.addAddresses(bytes(1, 2));
        // 1700000000 needs 31 bits, so its varint takes five bytes of seven bits each.
        reservation.setExpire(1700000000L);
        LimitBuilder limit = (LimitBuilder) Limit.getDefaultInstance().newBuilderForType();
        // 131072 is 2^17 and needs 18 bits, so its varint takes three bytes; 120 fits in one.
        limit.setData(131072L);
        limit.setDuration(120);
        RelayMessageBuilder reply = (RelayMessageBuilder) RelayMessage.getDefaultInstance().newBuilderForType();
        reply.setType(relay.proto.MessageType.STATUS);
        reply.setReservation(reservation.build());
        reply.setLimit(limit.build());
        reply.setStatus(StatusCode.OK);
        byte[] data = reply.build().toByteArray();
        assertArrayEquals(hex("08021a0a0880e2cfaa061202010222060878108080082864"), data);

        RelayMessage parsed = (RelayMessage) MessageParser.parse(RelayMessage.getDefaultInstance(), data);
        assertEquals(relay.proto.MessageType.STATUS, parsed.getType());
        assertEquals(StatusCode.OK, parsed.getStatus());
        // destination was never set on the reply, so after parsing hasDestination is false instead
        // of reporting an empty PeerInfo.
        assertFalse(parsed.hasDestination());
        assertEquals(1700000000L, parsed.getReservation().getExpire());
        assertEquals(List.of(bytes(1, 2)), parsed.getReservation().addrs);
        assertEquals(120, parsed.getLimit().getDuration());
        assertEquals(131072L, parsed.getLimit().getData());
        // a status number no peer defines reads as UNRECOGNIZED, which has no number to send
        assertEquals(StatusCode.UNRECOGNIZED,
                ((RelayMessage) GeneratedMessage.parseFrom(RelayMessage.DEFAULT_INSTANCE, hex("2863"))).getStatus());
        // Setting UNRECOGNIZED throws IllegalArgumentException, so an UNRECOGNIZED status read
        // from one message cannot be set on a reply.
        assertThrows(IllegalArgumentException.class, () -> reply.setStatus(StatusCode.UNRECOGNIZED));
    }

    @Test
    public void relayStopConnectAndStatus() throws Exception {
        PeerInfoBuilder peerBuilder = (PeerInfoBuilder) PeerInfo.getDefaultInstance().newBuilderForType();
        peerBuilder.setId(bytes(0, 1));
        ConnectBuilder connect = (ConnectBuilder) ConnectMessage.getDefaultInstance().newBuilderForType();
        connect.setType(ConnectType.CONNECT);
        connect.setPeer(peerBuilder.build());
        byte[] data = connect.build().toByteArray();
        // This request encodes to the same bytes as the hop RESERVE request above, built from the
        // same peer id.
        assertArrayEquals(hex("080012040a020001"), data);
        ConnectMessage parsed = (ConnectMessage) GeneratedMessage.parseFrom(ConnectMessage.DEFAULT_INSTANCE, data);
        // Bit 0 of bitField records that type was present on the wire, apart from its value.
        assertEquals(1, parsed.bitField & 1);
        assertEquals(ConnectType.CONNECT, parsed.getType());
        assertEquals(bytes(0, 1), parsed.peer.id);

        ConnectBuilder status = (ConnectBuilder) ConnectMessage.DEFAULT_INSTANCE.newBuilder();
        status.setType(ConnectType.STATUS);
        // status is written on the instance after copyOnWrite; after the round trip, the typed
        // getter still reads it as OK.
        status.copyOnWrite();
        ((ConnectMessage) status.instance).status = StatusCode.OK.getNumber();
        data = status.build().toByteArray();
        assertArrayEquals(hex("08012064"), data);
        parsed = (ConnectMessage) GeneratedMessage.parseFrom(ConnectMessage.DEFAULT_INSTANCE, data);
        assertEquals(StatusCode.OK, parsed.getStatus());
        // peer was never set, so the parsed message leaves it null instead of holding a default
        // PeerInfo.
        assertNull(parsed.peer);
    }

    @Test
    public void holePunchConnect() throws Exception {
        HolePunchBuilder builder = (HolePunchBuilder) HolePunch.DEFAULT_INSTANCE.newBuilder();
        builder.copyOnWrite();
        HolePunch reply = (HolePunch) builder.instance;
        // A plain field assignment runs no code, so writing type does not mark it present;
        // bitField |= 1 does that by hand, and the parse-back expects the bit set again.
        reply.type = 100;
        reply.bitField |= 1;
        // Each pass calls copyOnWrite again and copies addrs only when the list is not yet
        // mutable. The second pass therefore appends to the list made on the first, and the two
        // addresses keep their order.
        for (int i = 1; i <= 2; i++) {
            builder.copyOnWrite();
            HolePunch punch = (HolePunch) builder.instance;
            if (!((MutableList<?>) punch.addrs).isMutable) {
                punch.addrs = GeneratedMessage.mutableCopy(punch.addrs);
            }
            punch.addrs.add(bytes(i));
        }
        byte[] data = builder.build().toByteArray();
        assertArrayEquals(hex("0864120101120102"), data);
        HolePunch parsed = (HolePunch) GeneratedMessage.parseFrom(HolePunch.DEFAULT_INSTANCE, data);
        assertEquals(100, parsed.type);
        assertEquals(1, parsed.bitField & 1);
        assertEquals(List.of(bytes(1), bytes(2)), parsed.addrs);
        // A message carrying only addresses parses with bitField 0, which is how an absent type is
        // told apart from a present one.
        assertEquals(0, ((HolePunch) GeneratedMessage.parseFrom(HolePunch.DEFAULT_INSTANCE, hex("120101"))).bitField);
    }

    @Test
    public void unixfsFileData() throws Exception {
        FileDataBuilder builder = (FileDataBuilder) FileData.defaultInstance.g();
        builder.setType(DataType.File);
        builder.setName("a");
        builder.prepare();
        // copyFrom with offset 1 and length 3 takes the elements 1, 2 and 3 of the four-element
        // array, which the parse-back compares with bytes(1, 2, 3).
        builder.setData(ByteString.copyFrom(new byte[]{0, 1, 2, 3}, 1, 3));
        // filesize and the single block size are both 3, the length of data.
        builder.setFilesize(3);
        builder.addBlockSize(3);
        byte[] data = ((FileData) builder.a()).b();
        assertArrayEquals(hex("08021203010203180320034a0161"), data);

        FileData parsed = (FileData) GeneratedMessage.parseFrom(FileData.defaultInstance, data);
        assertEquals(DataType.File.number, parsed.type);
        assertEquals(bytes(1, 2, 3), parsed.data);
        // filesize is compared as a boxed Long holding 3.
        assertEquals(Long.valueOf(3), parsed.filesize);
        assertEquals(List.of(3L), parsed.blocksizes);
        assertEquals("a", parsed.name);
        // blocksizes also parse in packed form
        parsed = (FileData) GeneratedMessage.parseFrom(FileData.defaultInstance, hex("080222020506"));
        assertEquals(List.of(5L, 6L), parsed.blocksizes);
    }

    @Test
    public void dagNodeWritesLinksBeforeData() throws Exception {
        DagLinkBuilder link = (DagLinkBuilder) DagLink.defaultInstance.g();
        link.c();
        link.setHash(bytes(1, 2));
        link.setName("f");
        link.setSize(10);
        DagNodeBuilder node = (DagNodeBuilder) DagNode.defaultInstance.g();
        // Data is set before the link is added; the expected bytes fix the order the writer uses,
        // whatever order the setters were called in.
        node.setData(bytes(8, 1));
        node.addLink((DagLink) link.a());
        byte[] data = ((DagNode) node.a()).b();
        assertArrayEquals(hex("12090a020102120166180a0a020801"), data);

        DagNode parsed = (DagNode) GeneratedMessage.parseFrom(DagNode.defaultInstance, data);
        assertEquals(bytes(8, 1), parsed.data);
        DagLink parsedLink = parsed.links.get(0);
        assertEquals(bytes(1, 2), parsedLink.hash);
        assertEquals("f", parsedLink.name);
        // size is compared as a boxed Long holding 10.
        assertEquals(Long.valueOf(10), parsedLink.size);
        // Exactly one link comes back: the one added.
        assertEquals(1, parsed.links.size());
    }
}
