/*
 * Serves one peer-to-peer stream protocol per instance, and the kind field fixed at construction
 * selects it in every StreamHandler callback. onStart sends the opening bytes: a negotiation
 * header, or for kind 1 the whole identify message. onData then parses each incoming payload and
 * hands an encoded reply to the stream. For the connect and hole-punch kind, the stream's
 * attributes carry state between calls: "PEER" is set once a CONNECT is accepted and sends every
 * later message to hole-punch handling, and "ADDRS" is saved on a hole-punch CONNECT and read back
 * on SYNC.
 */
package app.bridelin;

import android.database.Cursor;

import androidx.annotation.NonNull;

import blockdao.BlockDao;
import storage.BlockStoreImpl;

import codec.MessageCodec;

import relay.proto.ConnectBuilder;
import relay.proto.ConnectMessage;
import relay.proto.ConnectType;
import relay.proto.PeerInfo;
import relay.proto.StatusCode;

import database.DatabaseSession;
import database.SqlStatement;

import dht.DhtMessage;
import dht.DhtMessageBuilder;
import dht.MessageType;
import dht.Peer;
import dht.PeerBuilder;

import app.net.ConnectTask;

import holepunch.HolePunch;
import holepunch.HolePunchBuilder;
import holepunch.HolePunchType;

import identification.Identify;
import identification.IdentifyBuilder;


import blocks.BlockId;
import libp2p.Connection;
import p2p.ConnectionSet;
import p2p.NetworkUtils;
import app.service.ConnectionEvents;
import node.NodeId;
import node.NodeIdValue;
import libp2p.PeerId;
import protocol.Protocols;
import protocol.StreamHandler;

import app.security.DefaultInstance;
import app.security.Protocol;
import app.security.ProtoMessage;

import protobuf.ByteString;
import protobuf.LiteralByteString;
import protobuf.GeneratedMessage;
import protobuf.MessageLite;
import protobuf.Multihash;
import protobuf.MutableList;

import quic.connection.Stream;

import work.store.DbUtils;

import java.net.InetAddress;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The behaviour is chosen by kind. 0 answers DHT requests with context as PeerRecordStore. 1
 * advertises identify data with context as ConnectionEvents. 2 serves stored blocks with context
 * as BlockStoreImpl. Any other value runs the connect and hole-punch exchange with context as
 * ConnectionEvents.
 */
public final class PeerMessageHandler implements StreamHandler {

    @Override
    public final void onStart(Stream stream) {
        // Kind 0 only announces the DHT protocol here; the FIND_NODE answer is produced in onData
        // once a request arrives.
        switch (kind) {
            case 0 -> {
                stream.receiveData(false, MessageCodec.header(Protocols.NEGOTIATION, Protocols.DHT));
            }
            case 1 -> {

                // The cast depends on the kind matching the context type, so a handler built with
                // the wrong context fails here with ClassCastException.
                ConnectionEvents hostInfo = (ConnectionEvents) context;

                PeerId self = hostInfo.self();
                String agent = hostInfo.agent();
                AbstractMap<Protocols, ?> protocolMap = hostInfo.protocols();
                // Names go into a HashSet, so a name that comes from several map keys is
                // advertised once, and the advertised order follows hash-set iteration rather than
                // the map's order.
                Set<String> protocols = new HashSet<>();
                for (Protocols protocol : protocolMap.keySet()) {
                    protocols.add(protocol.name);
                }
                AbstractCollection<Connection> addresses = hostInfo.addresses();

                DefaultInstance peerInfo = (DefaultInstance) ProtoMessage.defaultInstance.newBuilder();
                peerInfo.prepare();
                peerInfo.setType(Protocol.Ed25519);
                // The peer record is the public key: its type and the local peer id's key bytes.
                peerInfo.setData(ByteString.copyFrom(self.bytes));
                MessageLite peerRecord = peerInfo.build();

                IdentifyBuilder identify = (IdentifyBuilder) Identify.DEFAULT_INSTANCE.newBuilder();
                identify.copyOnWrite();
                // A null agent fails here with NullPointerException before anything is written to
                // the stream.
                identify.setAgentVersion(Objects.requireNonNull(agent));

                // The serialized key message becomes the identify public key, not the raw peer id
                // bytes; copyRange over the full length takes every byte.
                byte[] peerInfoBytes = peerRecord.toByteArray();
                identify.setPublicKey(ByteString.copyRange(peerInfoBytes, 0, peerInfoBytes.length));
                identify.copyOnWrite();
                identify.setProtocolVersion("ipfs/0.1.0");


                // Each local address is appended in encoded form. A list that reports it is not
                // mutable is first replaced by a mutable copy, so add is only called on a list
                // flagged mutable.
                addresses.forEach(connection -> {
                    LiteralByteString address = ByteString.copyFrom(connection.encoded());
                    identify.copyOnWrite();
                    Identify message = (Identify) identify.instance;
                    if (!((MutableList) message.listenAddrs).isMutable) {
                        message.listenAddrs = GeneratedMessage.mutableCopy(message.listenAddrs);
                    }
                    message.listenAddrs.add(address);
                });

                // Protocol names are appended with the same mutable-copy step as the addresses; a
                // null name is rejected before the list is touched.
                protocols.forEach(name -> {
                    identify.copyOnWrite();
                    Identify message = (Identify) identify.instance;
                    Objects.requireNonNull(name);
                    if (!((MutableList) message.protocols).isMutable) {
                        message.protocols = GeneratedMessage.mutableCopy(message.protocols);
                    }
                    message.protocols.add(name);
                });
                // The negotiation prefix, the identify prefix and the message are encoded
                // together, so the whole identify exchange is sent from onStart and onData expects
                // no input for this kind.
                byte[] data = MessageCodec.encode(identify.build(),
                        Protocols.NEGOTIATION, Protocols.IDENTIFY);
                stream.receiveData(true, data);

            }
            // Kind 2 serves blocks from onData only, so reaching onStart with it is treated as an
            // error.
            case 2 -> throw new IllegalStateException("should never be invoked here");
            default -> {
                // The hole-punch kind only announces its protocol; the peer's CONNECT message is
                // handled in onData.
                byte[] data = MessageCodec.header(Protocols.NEGOTIATION,
                        Protocols.HOLE_PUNCH);
                stream.receiveData(false, data);
            }
        }
    }

    @Override
    public final void onClose(Stream stream) {
        // Only the default kind keeps per-stream attributes. It drops "PEER" and leaves "ADDRS" in
        // place.
        switch (kind) {

            case 0, 1 -> {
            }
            case 2 -> throw new IllegalStateException("should never be invoked here");
            default -> stream.removeAttribute("PEER");
        }
    }

    @Override
    public final void onTerminate(Stream stream) {
        // This is the same cleanup as onClose, so a stream that ends by either path has its "PEER"
        // attribute cleared.
        switch (kind) {

            case 0, 1 -> {
            }
            case 2 -> throw new IllegalStateException("should never be invoked here");
            default -> stream.removeAttribute("PEER");
        }
    }

    /**
     * Builds a STATUS connect message that carries only the code's number, encodes it without
     * protocol prefixes and passes it with true. Every rejection in the connect exchange is
     * answered through this method.
     */
    public static void sendStatus(@NonNull Stream stream, @NonNull StatusCode code) {
        ConnectBuilder builder = (ConnectBuilder) ConnectMessage.DEFAULT_INSTANCE.newBuilder();
        builder.setType(ConnectType.STATUS);
        builder.copyOnWrite();
        ((ConnectMessage) builder.instance).status = code.getNumber();
        byte[] rawData = MessageCodec.encode(builder.build());
        stream.receiveData(true, rawData);
    }

    @Override
    public final void onData(Stream stream, byte[] data) throws Exception {

       switch (kind) {

            case 0 -> {

                // A payload that is not a valid DhtMessage throws out of onData, because this kind
                // has no catch.
                DhtMessage request = (DhtMessage) GeneratedMessage.parseFrom(
                        DhtMessage.DEFAULT_INSTANCE, data);

                // An unknown numeric type becomes UNRECOGNIZED instead of null, so the switch
                // below always has a case to take.
                MessageType type = MessageType.forNumber(request.type);
                if (type == null) {
                    type = MessageType.UNRECOGNIZED;
                }
                switch (type) {
                    case FIND_NODE -> {
                        byte[] key = request.key.toByteArray();
                        // The requested key is used both raw and through NodeIdValue.hash to form
                        // the target id.
                        NodeId nodeId = new NodeId(NodeIdValue.hash(key), key);

                        // The nearest entries come from the peer bucket of the PeerRecordStore
                        // context, so a context of any other type throws ClassCastException here.
                        List<PeerDistance> result = ((PeerRecordStore) context)
                                .peers.nearestTo(nodeId);
                        // Each nearest peer's address goes into a ConnectionSet. Every address in
                        // the set then becomes one Peer holding the address's peer id and that
                        // single encoded address, in the set's iteration order.
                        AbstractCollection<Connection> connections = new ConnectionSet();
                        result.forEach(e -> connections.add(e.peer.address));
                        List<Peer> closerPeers = new ArrayList<>();
                        connections.forEach(
                                addr -> {

                                    byte[] peerId = PeerId.toBytes(addr.peerId);
                                    PeerBuilder pBuilder = (PeerBuilder) Peer.DEFAULT_INSTANCE.newBuilder();
                                    LiteralByteString id = ByteString.copyFrom(peerId);
                                    pBuilder.copyOnWrite();
                                    ((Peer) pBuilder.instance).id = id;
                                    LiteralByteString address = ByteString.copyFrom(addr.encoded());
                                    pBuilder.copyOnWrite();
                                    Peer peer = (Peer) pBuilder.instance;
                                    if (!((MutableList) peer.addrs).isMutable) {
                                        peer.addrs = GeneratedMessage.mutableCopy(peer.addrs);
                                    }
                                    peer.addrs.add(address);
                                    closerPeers.add(pBuilder.build());
                                });

                        // The reply repeats the FIND_NODE type and lists the closer peers. An
                        // empty nearest list gives a reply with no closer peers rather than an
                        // error.
                        DhtMessageBuilder builder = (DhtMessageBuilder) DhtMessage.DEFAULT_INSTANCE.newBuilder();
                        builder.copyOnWrite();
                        ((DhtMessage) builder.instance).type = MessageType.FIND_NODE.getNumber();
                        builder.copyOnWrite();
                        for (Peer peer : closerPeers) {
                            builder.copyOnWrite();
                            DhtMessage reply = (DhtMessage) builder.instance;
                            if (!((MutableList) reply.closerPeers).isMutable) {
                                reply.closerPeers = GeneratedMessage.mutableCopy(reply.closerPeers);
                            }
                            reply.closerPeers.add(peer);
                        }

                        byte[] rawData = MessageCodec.encode(builder.build());
                        stream.receiveData(true, rawData);
                    }
                    // Every other request type, UNRECOGNIZED included, gets DEFAULT_REPLY.
                    default -> {
                        stream.receiveData(true, MessageCodec.DEFAULT_REPLY);
                    }
                }

            }
            case 1 -> {
                // Everything was already sent in onStart. An empty payload is ignored and any
                // bytes at all raise an exception that quotes them as text.
                if (data.length > 0) {
                    throw new Exception(
                            "not expected data received for identify " + new String(data));
                }
            }
            case 2 -> {

                // The request must be exactly 32 raw hash bytes. For example, a 34-byte request is
                // rejected before the database is touched.
                if (data.length != 32) {
                    throw new Exception("Invalid hash length");
                }
                BlockId cid = new BlockId(data);
                BlockStoreImpl blockStore = (BlockStoreImpl) context;
                BlockDao dao = blockStore.database.blockDao();
                // The statement has one parameter, bound to the cid bytes as a blob, or as SQL
                // NULL when those bytes are null.
                SqlStatement query = SqlStatement.acquire("SELECT data FROM Block WHERE cid = ?", 1);
                byte[] value = cid.bytes;
                if (value == null) {
                    query.bindNull(1);
                } else {
                    query.bindBlob(1, value);
                }
                DatabaseSession db = (DatabaseSession) dao.database;
                db.assertNotMainThread();
                Cursor cursor = DbUtils.query(db, query);
                byte[] bytes = null;
                // Only the first row's first column is read, and a NULL column counts as no block.
                // The finally block closes the cursor and releases the statement even when reading
                // throws.
                try {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        bytes = cursor.getBlob(0);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                // A found block is sent with timeout 15. A missing block sends DEFAULT_REPLY with
                // timeout 1.
                if (bytes != null) {
                    stream.sendWithTimeout(15, bytes);
                } else {
                    stream.sendWithTimeout(1, MessageCodec.DEFAULT_REPLY);
                }
            }
            default -> {
                // Until "PEER" is set, each message is read as a connect message. After an
                // accepted CONNECT, every message goes to the hole-punch branch.
                if (!stream.hasAttribute("PEER")) {

                    // Any throwable in this block, a parse failure or a multihash decode failure
                    // included, is answered with UNEXPECTED_MESSAGE instead of leaving onData.
                    try {
                        ConnectMessage message = (ConnectMessage) GeneratedMessage.parseFrom(
                                ConnectMessage.DEFAULT_INSTANCE, data);

                        // The type is mapped by hand: 0 is CONNECT, 1 is STATUS and anything else
                        // is UNRECOGNIZED. A STATUS received from the peer therefore falls to the
                        // default case and gets MALFORMED_MESSAGE.
                        ConnectType type = null;
                        if (message.type == 0) {
                            type = ConnectType.CONNECT;
                        } else if (message.type == 1) {
                            type = ConnectType.STATUS;
                        }
                        if (type == null) {
                            type = ConnectType.UNRECOGNIZED;
                        }
                        switch (type) {
                            case CONNECT -> {

                                // A CONNECT without bit 0 set in bitField is refused, and the
                                // stream stays without "PEER".
                                if ((message.bitField & 1) == 0) {
                                    sendStatus(stream, StatusCode.MALFORMED_MESSAGE);
                                    return;
                                }
                                PeerInfo initiator = message.peer;
                                // The peer id bytes are decoded as a multihash. A null peer falls
                                // back to the default instance's id, whose decode failure is
                                // answered by the catch below.
                                PeerId remotePeerId = PeerId.fromMultihash(Multihash.decode(
                                        (initiator == null ? PeerInfo.DEFAULT_INSTANCE : initiator).id.toByteArray()));
                                ConnectionEvents server = (ConnectionEvents) context;
                                // A request that carries this node's own id is refused the same
                                // way as a blocked peer.
                                if (Objects.equals(remotePeerId, server.self())) {
                                    sendStatus(stream, StatusCode.PERMISSION_DENIED);
                                    return;
                                }
                                if (server.blockFilter.apply(remotePeerId)) {
                                    sendStatus(stream, StatusCode.PERMISSION_DENIED);
                                    return;
                                }

                                // The OK reply is built inline instead of through sendStatus
                                // because it passes false rather than true.
                                ConnectBuilder builder = (ConnectBuilder) ConnectMessage.DEFAULT_INSTANCE.newBuilder();
                                builder.setType(ConnectType.STATUS);
                                builder.copyOnWrite();
                                ((ConnectMessage) builder.instance).status = StatusCode.OK.getNumber();

                                stream.receiveData(false, MessageCodec.encode(builder.build()));
                                // "PEER" is stored only after OK is written, so the next message
                                // on this stream is parsed as a hole-punch message.
                                stream.attributes.put("PEER", remotePeerId);
                            }
                            default -> {
                                sendStatus(stream, StatusCode.MALFORMED_MESSAGE);
                            }
                        }

                    } catch (Throwable throwable) {
                        sendStatus(stream, StatusCode.UNEXPECTED_MESSAGE);
                    }
                } else {
                    var pid = (PeerId) stream.getAttribute("PEER");
                    Objects.requireNonNull(pid);

                    GeneratedMessage defaultMessage = HolePunch.DEFAULT_INSTANCE;
                    // Parse errors here are not caught and leave onData, unlike in the connect
                    // branch.
                    HolePunch message = (HolePunch) GeneratedMessage.parseFrom(defaultMessage, data);

                    if ((message.bitField & 1) == 0) {
                        throw new Exception("invalid hole punch message");
                    }

                    // Type 100 maps to CONNECT and 300 to SYNC. Any other value is also handled as
                    // CONNECT.
                    HolePunchType type = null;
                    if (message.type == 100) {
                        type = HolePunchType.CONNECT;
                    } else if (message.type == 300) {
                        type = HolePunchType.SYNC;
                    }
                    if (type == null) {
                        type = HolePunchType.CONNECT;
                    }
                    switch (type) {
                        case CONNECT -> {
                            // The peer's addresses are parsed against the stored peer id. An empty
                            // result throws instead of being stored.
                            AbstractCollection<Connection> connections = Connection.parse(pid, message.addrs);

                            if (connections.isEmpty()) {
                                throw new Exception("Received empty peeraddrs");
                            }
                            // The parsed addresses are kept on the stream so that the later SYNC
                            // can dial them.
                            stream.attributes.put("ADDRS", connections);

                            // The reply uses type 100 with bit 0 set and lists this node's local
                            // addresses for the listening socket's port.
                            HolePunchBuilder builder = (HolePunchBuilder) defaultMessage.newBuilder();
                            builder.copyOnWrite();
                            HolePunch reply = (HolePunch) builder.instance;
                            reply.type = 100;
                            reply.bitField |= 1;

                            ConnectionEvents server = (ConnectionEvents) context;
                            int port = server.socket.getLocalPort();
                            var newAddrs = Connection.localAddresses(
                                    server.self(), port);


                            for (Connection address : newAddrs) {
                                LiteralByteString encoded = ByteString.copyFrom(address.encoded());
                                builder.copyOnWrite();
                                HolePunch punch = (HolePunch) builder.instance;
                                if (!((MutableList) punch.addrs).isMutable) {
                                    punch.addrs = GeneratedMessage.mutableCopy(punch.addrs);
                                }
                                punch.addrs.add(encoded);
                            }
                            byte[] rawData = MessageCodec.encode(builder.build());
                            stream.receiveData(false, rawData);
                        }
                        case SYNC -> {
                            // A SYNC without an earlier CONNECT finds no "ADDRS" and fails with
                            // the "No Peeraddrs" NullPointerException.
                            AbstractCollection<Connection> addrs = (ConnectionSet) stream.getAttribute("ADDRS");
                            Objects.requireNonNull(addrs, "No Peeraddrs");

                            for (Connection connection : addrs) {
                                // Only addresses that are not local get a connect attempt. Each
                                // attempt runs on its own thread with a deadline 5000 ms after the
                                // current time, so a check at time T gives T + 5000.
                                if (!NetworkUtils.isLocalAddress(InetAddress.getByAddress(connection.address))) {
                                    ConnectionEvents server = (ConnectionEvents) context;
                                    long deadline = System.currentTimeMillis() + 5000L;
                                    new Thread(new ConnectTask(server, connection, deadline)).start();
                                }
                            }
                            // The final reply is sent as soon as the threads start; it does not
                            // wait for any connect attempt to finish.
                            stream.receiveData(true, MessageCodec.DEFAULT_REPLY);
                        }
                        default -> throw new Exception("invalid hole punch type");
                    }
                }
            }
        }
    }

    /**
     * The kind is fixed at construction and is read by every callback: 0, 1 and 2 choose their own
     * branches, and any other value takes the default branch.
     */
    public final int kind;
    /**
     * The context is cast to a different type depending on the kind, and nothing checks that the
     * two match before first use.
     */
    public final Object context;

    public PeerMessageHandler(int kind, Object context) {
        this.kind = kind;
        this.context = context;
    }


}
