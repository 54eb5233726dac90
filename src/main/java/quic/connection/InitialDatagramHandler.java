/*
 * Handles datagrams for a connection ID before any connection exists for it. The first datagram is
 * checked and decrypted as an Initial packet, using server-side initial keys derived from that ID.
 * On success an ActiveConnection is created, stored in currentConnection, given the whole datagram
 * and registered with the dispatcher; from then on each datagram goes straight to it. If no
 * connection exists yet and any step fails, the handler removes itself from the dispatcher.
 */
package quic.connection;

import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import dispatch.ConnectionEvents;
import quic.error.DecryptionException;
import quic.error.PacketFormatException;

public final class InitialDatagramHandler implements PacketWriter {
    public final ConnectionEvents dispatcher;
    public final QuicVersion version;
    public final InetSocketAddress remoteAddress;
    public final byte[] connectionId;
    
    /**
     * Stays empty until createConnection runs; write reads it to choose between forwarding and
     * first-packet handling.
     */
    public final AtomicReference currentConnection = new AtomicReference<>();
    
    public InitialDatagramHandler(
          ConnectionEvents dispatcher,
          QuicVersion version,
          InetSocketAddress remoteAddress,
          byte[] connectionId) {
        this.dispatcher = dispatcher;
        this.version = version;
        this.remoteAddress = remoteAddress;
        this.connectionId = connectionId;
    }
    
    @Override
    public void write(long timestamp, ByteBuffer buffer) {
        final ActiveConnection existingConnection = 
              (ActiveConnection) currentConnection.get();
        // Later datagrams skip parsing and pass null as the parsed packet.
        if (existingConnection != null)
            existingConnection.processDatagram(timestamp, buffer, null);
        else
            try {                
                final ParsedInitialPacket packet = 
                      parseInitialPacket(buffer);
                ((Buffer) buffer).rewind();
                    
                createConnection(packet, timestamp, buffer);
            } catch (Throwable e) {
                dispatcher.removeHandler(this, connectionId);
            }
    }

    @Override
    public InetSocketAddress getPeerAddress() {
        return remoteAddress;
    }

    public void createConnection(ParsedInitialPacket packet, long timestamp, ByteBuffer dup) {
        final QuicVersion packetVersion = packet.header.version;
        final byte localConnectionId[] = packet.header.sourceConnectionId;
        // The header's destination ID is passed before its source ID, and the source ID serves as
        // localConnectionId here.
        final ActiveConnection connection = new ActiveConnection(dispatcher, packetVersion,
              remoteAddress, packet.header.destinationConnectionId, localConnectionId, new StateCallback(4));
        // Stored before the first datagram is processed, so later writes find the connection. It
        // is registered under idManager.currentId only after that processing.
        currentConnection.set(connection);
        
        connection.processDatagram(timestamp, dup, packet);
        dispatcher.registerConnection(connection, connection.idManager.currentId);
    }
    
    public ParsedInitialPacket parseInitialPacket(ByteBuffer buffer) throws PacketFormatException, DecryptionException {
        // This checks limit, not remaining bytes: a limit of 1199 is rejected and 1200 passes.
        if(buffer.limit() < 1200)
            throw new PacketFormatException("Initial packets is carried in a datagram that is smaller than 1200 (" + buffer.limit() +  ")");
        int start = buffer.position();
        final byte type = buffer.get();
        
        if((type & 0x40) != 0x40)
            throw new PacketFormatException("The next bit (0x40) of byte 0 is set to 1");
        
        final int encodedVersionNumber = buffer.getInt();
        final QuicVersion v = new QuicVersion(encodedVersionNumber);
        if(!v.equals(version))
            throw new PacketFormatException("Version does not match version of the connection");
        // Bits 0x30 give the long-header type code: a first byte of 0xD3 yields 1, which
        // isInitialType then judges against the version.
        final int packetTypeCode = (type & 0x30) >> 4;
        if(!PacketCodec.isInitialType(packetTypeCode, version))
                throw new PacketFormatException("not an initial packet");
        
        // Initial keys depend only on the version and the connection ID, so they can be derived
        // before any connection state exists.
        final KeySchedule schedule = new KeySchedule(version, Perspective.Server);
        schedule.computeInitialKeys(connectionId);
        final PacketKeys initialSecrets = schedule.getKeys(PacketSpace.Initial);
        // The header parse receives start, the position of the first byte; the decode result is
        // cast to ParsedInitialPacket.
        return (ParsedInitialPacket) PacketCodec.decodeWithLength(PacketCodec.parseInitialHeader(buffer,
              type, start, version), buffer, initialSecrets, 0L, null);
    }
}
