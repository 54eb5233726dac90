/*
 * Serves several unrelated roles, chosen by the constructor used and by what target holds:
 * configuring a SwipeDismissBehavior, writing length-prefixed bytes to an OutputStream, writing
 * protobuf fields to a Packet, handling the files screen's action mode and navigation items, and
 * listening for window insets on a sheet dialog. Each instance method casts target to the type its
 * role needs, so calling a method from another role throws ClassCastException. Static helpers
 * store directory and file nodes in a session's block store, build the bootstrap peer from system
 * properties, and sort dialed connections by whether they carry a relay reservation.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import action.ActionMode;
import action.ActionModeCallback;

import ui.cards.FileAdapter;

import selection.SelectionSet;
import selection.SelectionTracker;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import dag.DagLink;
import dag.DagLinkBuilder;
import dag.DagNode;
import dag.DagNodeBuilder;

import dialogs.ConnectionsDialog;
import dialogs.InfoDialog;
import dialogs.NavigationListener;
import dialogs.RelaysDialog;

import encoding.DEROutputStream;
import encoding.ASN1Primitive;
import encoding.DLOutputStream;

import filedata.DataType;
import filedata.FileData;
import filedata.FileDataBuilder;

import node.DirectoryLink;
import node.FileLink;
import config.RelayLimits;
import node.Link;
import node.NodeIdValue;
import libp2p.PeerId;
import node.NodeId;
import app.peer.ReservationResult;
import p2p.ConnectionSet;
import blocks.BlockId;

import menu.MenuBuilder;
import menu.MenuCallback;

import insets.OnApplyWindowInsetsListener;
import insets.WindowInsetsCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.security.ProtoMessage;

import listeners.ItemSelectionListener;

import files.FileEntry;

import navbar.NavigationBar;
import navbar.OnItemSelectedListener;

import quic.connection.QuicConnectionBase;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.MessageLite;
import protobuf.MessageSerializer;
import protobuf.Multihash;
import protobuf.Packet;

import app.service.ConnectionEvents;

import callbacks.ProgressCallback;

import blocks.BlockStore;

import app.net.PeerLookupTask;

import threads.odin.ui.FilesFragment;
import threads.server.R;

import upload.state.UploadChunkRecord;
import upload.state.UploadChunks;
import upload.state.UploadProgress;
import upload.state.UploadRecord;

import util.Checks;
import util.TextCodec;

import model.FilesViewModel;

import app.dispatch.DispatchRunnable;

public class FilesActionHandler implements OnApplyWindowInsetsListener, ItemSelectionListener, MenuCallback, ActionModeCallback {
    /**
     * Holds the object each role works on: an OutputStream, a Packet, a FilesFragment, a
     * SheetDialog or a NavigationBar; it stays null after the SwipeDismissBehavior constructor.
     */
    public Object target;

    public FilesActionHandler(SwipeDismissBehavior swipeDismissBehavior) {
        // The clamps to the range 0 to 1 leave 0.1 and 0.6 unchanged, since both already lie
        // inside it.
        swipeDismissBehavior.g = Math.min(Math.max(0.0f, 0.1f), 1.0f);
        swipeDismissBehavior.h = Math.min(Math.max(0.0f, 0.6f), 1.0f);
        swipeDismissBehavior.e = 0;
    }

    public FilesActionHandler(Object fragment) {
        this.target = fragment;
    }

    public FilesActionHandler(Packet output) {
        // Null is rejected up front because the next lines both keep the packet and write back
        // into it.
        if (output == null) {
            throw new NullPointerException("output");
        }
        this.target = output;
        // Linking the packet back to this handler lets writeGroup pass nested messages to the same
        // handler, so they reach the same packet.
        output.wrapper = this;
    }

    /**
     * Stores a directory node that lists every link as a DagLink, and returns a link to it. The size
     * is the sum of the child sizes; for children of 3 and 5 bytes the size is 8. Each child size
     * is also added as a block size, in list order. An empty list yields a directory of size 0
     * with no items.
     */
    public static FileLink createDirectoryWithFiles(androidx.fragment.app.AppSession owner, String name, ArrayList links) {
        FileDataBuilder fileBuilder = (FileDataBuilder) FileData.defaultInstance.newBuilder();
        fileBuilder.setName(name);
        fileBuilder.setType(DataType.Directory);
        DagNodeBuilder builder = (DagNodeBuilder) DagNode.defaultInstance.newBuilder();
        Iterator it = links.iterator();
        long totalSize = 0;
        while (it.hasNext()) {
            final Link link = (Link) it.next();
            long size = link.size();
            totalSize = totalSize + size;
            fileBuilder.addBlockSize(size);
            DagLinkBuilder dagLinkBuilder;

            // FileLink and DirectoryLink are encoded identically, as name plus the key's bytes as
            // hash; any other Link type aborts the build before anything is stored.
            if (link instanceof FileLink) {
                dagLinkBuilder = (DagLinkBuilder) DagLink.defaultInstance.newBuilder();
                String linkName = link.getName();
                dagLinkBuilder.copyOnWrite();
                ((DagLink) dagLinkBuilder.instance).getClass();
                linkName.getClass();
                dagLinkBuilder.setName(linkName);
                ((DagLink) dagLinkBuilder.instance).getClass();
                dagLinkBuilder.setHash(ByteString.copyFrom(link.getCid().bytes));
            } else {
                if (link instanceof DirectoryLink) {
                    dagLinkBuilder = (DagLinkBuilder) DagLink.defaultInstance.newBuilder();
                    String linkName = link.getName();
                    dagLinkBuilder.copyOnWrite();
                    ((DagLink) dagLinkBuilder.instance).getClass();
                    linkName.getClass();
                    dagLinkBuilder.setName(linkName);
                    ((DagLink) dagLinkBuilder.instance).getClass();
                    dagLinkBuilder.setHash(ByteString.copyFrom(link.getCid().bytes));
                } else {
                    throw new IllegalStateException("not supported link");
                }
            }
            dagLinkBuilder.copyOnWrite();
            ((DagLink) dagLinkBuilder.instance).getClass();
            dagLinkBuilder.setSize(link.size());
            dagLinkBuilder.copyOnWrite();
            ((DagLink) dagLinkBuilder.instance).getClass();
            builder.addLink(dagLinkBuilder.build());
        }
        fileBuilder.setFilesize(totalSize);
        // Serialized only after the loop, so the block sizes and the total file size are complete
        // when the bytes become the node's data.
        byte[] directoryData = fileBuilder.build().toByteArray();
        builder.setData(ByteString.copyFrom(directoryData, 0, directoryData.length));
        UploadRecord directoryRecord = new UploadRecord(builder.build(), totalSize, name);
        byte[] nodeBytes = directoryRecord.content.toByteArray();
        // The block key is derived from the serialized node bytes alone, so the stored block is
        // addressed by its content.
        NodeIdValue nodeDigest = NodeIdValue.hash(nodeBytes);
        BlockId blockKey = new BlockId(nodeDigest.bytes);
        BlockStore blockStore = owner.i;
        blockStore.put(blockKey, nodeBytes);
        return new FileLink(blockKey, directoryRecord.size, directoryRecord.name);
    }

    /**
     * Stores an empty directory with the same encoding createDirectoryWithFiles uses for an empty
     * list: size 0, no links and no block sizes.
     */
    public static FileLink createDirectory(androidx.fragment.app.AppSession owner, String name) {
        FileDataBuilder fileBuilder = (FileDataBuilder) FileData.defaultInstance.newBuilder();
        fileBuilder.setType(DataType.Directory);
        fileBuilder.setName(name);
        byte[] directoryData = fileBuilder.build().toByteArray();
        DagNodeBuilder builder = (DagNodeBuilder) DagNode.defaultInstance.newBuilder();
        builder.setData(ByteString.copyFrom(directoryData, 0, directoryData.length));
        UploadRecord directoryRecord = new UploadRecord(builder.build(), 0L, name);
        byte[] nodeBytes = directoryRecord.content.toByteArray();
        NodeIdValue nodeDigest = NodeIdValue.hash(nodeBytes);
        BlockId blockKey = new BlockId(nodeDigest.bytes);
        BlockStore blockStore = owner.i;
        blockStore.put(blockKey, nodeBytes);
        return new FileLink(blockKey, directoryRecord.size, directoryRecord.name);
    }

    /**
     * Builds the bootstrap peer of the settings "odin.bootstrap.peer" (its peer id) and
     * "odin.bootstrap.address" (host:port), by default the fixed peer on port 4001. Code 18 requires
     * a 32-byte digest, and code 0 parses the bytes as a PublicKey (ProtoMessage). Any other code
     * throws IllegalStateException.
     */
    public static libp2p.Connection bootstrapPeer() throws Exception {
        PeerId peerId;
        final String s = System.getProperty("odin.bootstrap.peer", "QmaCpDMGvV2BGHeYERUEnRQAwe3N8SzbUtfsmvsqQLuvuJ");
        Multihash multihashC = Multihash.of(TextCodec.decode(s));
        // Read in order: a varint code, then a varint length and that many digest bytes.
        int code = multihashC.readVarint();
        byte[] digest = multihashC.readBytes(multihashC.readVarint());
        // Passes only when the reader has consumed every byte, so trailing data after the digest
        // is rejected.
        Checks.check("still data available", multihashC.position == multihashC.limit);
        // 18 is a sha2-256 digest, 0 an inlined public key
        if (code == 18) {
            if (digest.length != 32) {
                throw new IllegalStateException("Incorrect hash length: " + digest.length);
            }
            NodeIdValue peerDigest = NodeIdValue.wrap(digest);
            peerId = new PeerId(peerDigest.bytes);
        } else {
            if (code != 0) {
                throw new IllegalStateException("not supported multihash");
            }
            ProtoMessage peerInfo = (ProtoMessage) GeneratedMessage.parseFrom(ProtoMessage.defaultInstance, digest);
            NodeIdValue peerDigest = NodeIdValue.wrap(peerInfo.data_.toByteArray());
            peerId = new PeerId(peerDigest.bytes);
        }
        // The address must be host:port; a value with no colon throws
        // ArrayIndexOutOfBoundsException at hostPort[1], and a host name is resolved through
        // InetAddress.getByName.
        String[] hostPort = System.getProperty("odin.bootstrap.address", "104.131.131.82:4001").split(":");
        byte[] address = InetAddress.getByName(hostPort[0]).getAddress();
        return new libp2p.Connection(peerId, address, Integer.parseInt(hostPort[1]));
    }

    // Length of an encoding: the length bytes (short or long form), an optional tag byte and the content.
    public static int sizeOfVarint(int i, boolean withTag) {
        // Example: i = 100 counts 1 length byte and returns 101 without a tag; i = 300 starts at
        // 2, gains one more for its second byte and returns 303, matching the three length bytes
        // writeVarint32 emits for 300.
        int encodedSize = i < 128 ? 1 : 2;
        int num = i;
        while (true) {
            num = num >>> 8;
            if (num == 0) {
                break;
            }
            encodedSize++;
        }
        if (withTag) {
            encodedSize++;
        }
        return encodedSize + i;
    }

    /**
     * Closes every dialed connection that has no reservation, and queues a task for each limited
     * reservation close to expiry plus one peer lookup seeded with the local peer id and the
     * reserved peers. The caller blocks until the pool finishes, with an upper bound of 180
     * seconds.
     */
    public static void syncReservations(ConnectionEvents events) {
        int i;
        HashSet reservedPeers = new HashSet();
        HashSet expiring = new HashSet();
        Iterator connectionIterator = events.dialed.getConnections().iterator();
        while (connectionIterator.hasNext()) {
            QuicConnectionBase connection = (QuicConnectionBase) connectionIterator.next();
            ReservationResult reservationResult = (ReservationResult) connection.pendingWrites.get("RESERVATION");
            if (reservationResult != null) {
                reservedPeers.add(reservationResult.peer.peerId);
                RelayLimits limits = reservationResult.limits;
                i = 0;
                // A reservation whose duration and data limits are both 0 is never put in the
                // expiring set.
                if ((limits.duration == 0 && limits.data == 0) ? false : true) {
                    // Expiry is scaled from seconds to milliseconds. toMinutes truncates, so 4 min
                    // 59 s left gives 4 and counts as expiring, and an expiry already past gives a
                    // negative count, also below 5.
                    long expiry = reservationResult.expiry * 1000L;
                    long millis = System.currentTimeMillis();
                    TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                    long minutes = timeUnit.toMinutes(expiry - millis);
                    i = minutes < 5 ? 1 : 0;
                }
                if (i != 0) {
                    expiring.add(connection);
                }
            } else {
                events.close(connection, null);
            }
        }
        // Shared by every task queued below, starting at the number of distinct reserved peers.
        AtomicInteger reservationCount = new AtomicInteger(reservedPeers.size());
        // One thread per available processor; the lookup task is also handed the pool itself.
        ExecutorService taskPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        try {
            for (QuicConnectionBase expiringConnection : (HashSet<QuicConnectionBase>) expiring) {
                taskPool.execute(new androidx.emoji2.text.l_2(events, expiringConnection, reservationCount, 6));
            }
            PeerId peerId = events.self();
            byte[] localPeerBytes = peerId.bytes;
            NodeId peerKey = new NodeId(NodeIdValue.hash(localPeerBytes), localPeerBytes);
            taskPool.execute(new PeerLookupTask(events, peerKey, reservedPeers, reservationCount, taskPool));
            // shutdown refuses new submissions but lets queued tasks finish; awaitTermination then
            // waits up to 180 seconds before the pool is forced down.
            taskPool.shutdown();
            if (!taskPool.awaitTermination(180, TimeUnit.SECONDS)) {
                taskPool.shutdownNow();
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting also forces the pool down, leaving running tasks to
            // respond to shutdownNow's interrupts.
            taskPool.shutdownNow();
        }
    }

    /**
     * Makes the same pass as syncReservations, so connections without a reservation are closed as
     * a side effect. The rest are gathered in a HashSet, which drops equal ReservationResult
     * objects, and each remaining result's peer is added to the returned set.
     */
    public static ConnectionSet collectReservations(ConnectionEvents events) {
        ConnectionSet reservationSet = new ConnectionSet();
        HashSet reservationResults = new HashSet();
        Iterator it = events.dialed.getConnections().iterator();
        while (it.hasNext()) {
            QuicConnectionBase connection = (QuicConnectionBase) it.next();
            ReservationResult reservationResult = (ReservationResult) connection.pendingWrites.get("RESERVATION");
            if (reservationResult != null) {
                reservationResults.add(reservationResult);
            } else {
                events.close(connection, null);
            }
        }
        for (ReservationResult reservationResult : (HashSet<ReservationResult>) reservationResults) {
            reservationSet.add(reservationResult.peer);
        }
        return reservationSet;
    }

    /**
     * Reads the stream into blocks in the store through UploadChunks.storeChunks. Returns a link
     * carrying the resulting key and size under the name.
     */
    public static DirectoryLink createFileFromStream(androidx.fragment.app.AppSession session, String name, InputStream inputStream, ProgressCallback progressCallback, long totalSize) throws IOException {
        // totalSize only feeds the progress wrapper; the size of the returned link comes from what
        // storeChunks reports.
        UploadProgress uploadProgress = new UploadProgress(inputStream, progressCallback, totalSize);
        BlockStore store = session.i;
        FileDataBuilder fileBuilder = (FileDataBuilder) FileData.defaultInstance.newBuilder();
        fileBuilder.setType(DataType.File);
        fileBuilder.setName(name);
        fileBuilder.prepare();
        UploadChunkRecord storedChunks = UploadChunks.storeChunks(uploadProgress, store, fileBuilder, (DagNodeBuilder) DagNode.defaultInstance.newBuilder(), -1);
        return new DirectoryLink(storedChunks.key, storedChunks.size, name);
    }

    public void applyTo(ASN1Primitive primitive) {
        // The primitive encodes itself through this handler, so target must be an OutputStream
        // here.
        primitive.encode(this, true);
    }

    public void applyToAll(ASN1Primitive[] primitives) {
        for (ASN1Primitive primitive : primitives) {
            primitive.encode(this, true);
        }
    }

    public final void writeByte(int i) {
        // OutputStream.write(int) writes only the low 8 bits of i.
        try {
            ((OutputStream) this.target).write(i);
        } catch (Throwable thrown) {
            // An IOException leaves unchecked through sneakyThrow, so writers need no throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    public final void writeMessage(int i, MessageSerializer messageSerializer, Object object) {
        ((Packet) this.target).writeMessage(i, (MessageLite) object, messageSerializer);
    }

    public final void writeGroup(int i, MessageSerializer messageSerializer, Object object) {
        Packet packetOutput = (Packet) this.target;
        MessageLite message = (MessageLite) object;
        // start and end group tags
        packetOutput.writeTag(i, 3);
        // This relies on the wrapper that the Packet constructor here sets to this handler, so the
        // nested fields land between the start and end tags.
        messageSerializer.writeTo(message, packetOutput.wrapper);
        packetOutput.writeTag(i, 4);
    }

    public final void writeInt32(int i, int i2) {
        ((Packet) this.target).writeInt32(i, i2);
    }

    /**
     * Signed and unsigned 64-bit values share one path, so a negative value is written as its
     * two's-complement bits.
     */
    public final void writeInt64(int i, long j) {
        ((Packet) this.target).writeUInt64(i, j);
    }

    public final void writeUInt32(int i, int i2) {
        ((Packet) this.target).writeUInt32(i, i2);
    }

    public final void writeUInt64(int i, long j) {
        ((Packet) this.target).writeUInt64(i, j);
    }

    // zigzag encoding
    public final void writeSInt32(int i, int i2) {
        ((Packet) this.target).writeUInt32(i, i2 >> 31 ^ i2 << 1);
    }

    /**
     * The same zigzag mapping at 64 bits: 0, -1, 1 and -2 become 0, 1, 2 and 3; for -2, (-2 >> 63)
     * is -1, -2 << 1 is -4, and -1 ^ -4 is 3.
     */
    public final void writeSInt64(int i, long j) {
        ((Packet) this.target).writeUInt64(i, j >> 63 ^ j << 1);
    }

    public final void writeFixed32(int i, int i2) {
        ((Packet) this.target).writeFixed32(i, i2);
    }

    public final void writeFixed64(int i, long j) {
        ((Packet) this.target).writeFixed64(i, j);
    }

    /**
     * Fixed-width fields carry raw bits, so signed values go through the same writeFixed32 as
     * unsigned ones; writeSFixed64 does the same at 64 bits.
     */
    public final void writeSFixed32(int i, int i2) {
        ((Packet) this.target).writeFixed32(i, i2);
    }

    public final void writeSFixed64(int i, long j) {
        ((Packet) this.target).writeFixed64(i, j);
    }

    public final void writeFloat(int i, float f) {
        Packet packetOutput = (Packet) this.target;
        // Raw bits keep a NaN's payload as it is, which floatToIntBits would replace with the
        // canonical NaN; writeDouble does the same at 64 bits.
        packetOutput.writeFixed32(i, Float.floatToRawIntBits(f));
    }

    public final void writeDouble(int i, double d) {
        Packet packetOutput = (Packet) this.target;
        packetOutput.writeFixed64(i, Double.doubleToRawLongBits(d));
    }

    /**
     * Enum values take the int32 path of the packet, negative values included.
     */
    public final void writeEnum(int i, int i2) {
        ((Packet) this.target).writeInt32(i, i2);
    }

    public final void writeBool(int i, boolean z) {
        ((Packet) this.target).writeBool(i, z);
    }

    /**
     * The value i itself is written as one byte, so only its low 8 bits reach the stream.
     */
    public final void writeTagIfTrue(int i, boolean z) {
        if (z) {
            writeByte(i);
        }
    }

    public final void writeByteString(int i, ByteString byteString) {
        Packet packetOutput = (Packet) this.target;
        packetOutput.writeBytes(i, byteString);
    }

    public final void writeByteArray(boolean z, int i, byte[] bArr) {
        // Output is an optional tag byte, the length in writeVarint32 form, then the content, so
        // the total equals sizeOfVarint(bArr.length, z).
        writeTagIfTrue(i, z);
        int length = bArr.length;
        writeVarint32(length);
        writeBytesRange(bArr, 0, bArr.length);
    }

    public final void writeBytesRange(byte[] bArr, int i, int i2) {
        // i is the start offset into bArr and i2 the number of bytes to write.
        try {
            ((OutputStream) this.target).write(bArr, i, i2);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Short form below 128, else a count byte with the high bit set followed by the big-endian bytes.
    public final void writeVarint32(int i) {
        // Example: 300 (0x012C) puts 0x2C at index 4 and 0x01 at index 3, giving count 2; 0x82
        // goes at index 2, and the three bytes 82 01 2C are written.
        if (i < 128) {
            writeByte(i);
        } else {
            int i3 = 5;
            byte[] lengthBytes = new byte[5];
            do {
                i3--;
                lengthBytes[i3] = (byte) i;
                i = i >>> 8;
            } while (i != 0);
            int count = 5 - i3;
            i3--;
            lengthBytes[i3] = (byte) (count | 0x80);
            writeBytesRange(lengthBytes, i3, count + 1);
        }
    }

    public DEROutputStream getDERSubStream() {
        // The sub-stream wraps the same OutputStream, so its bytes interleave with those written
        // through this handler; getDLSubStream below does the same.
        return new DEROutputStream((OutputStream) this.target);
    }

    public DLOutputStream getDLSubStream() {
        return new DLOutputStream((OutputStream) this.target);
    }

    @Override
    public final void onMenuPrepared(MenuBuilder menu) {
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, MenuBuilder menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_files_action_mode, menu);
        ((FilesFragment) this.target).filesViewModel.setActionsEnabled(false);
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_mode_mark_all) {
            long clickTime = SystemClock.elapsedRealtime();
            FilesFragment filesFragment = (FilesFragment) this.target;
            // Both items share the fragment's lastClickTime, so a tap within 500 ms of the last
            // accepted one is dropped but still reported as handled.
            if (clickTime - filesFragment.lastClickTime < 500) {
                return true;
            }
            filesFragment.lastClickTime = SystemClock.elapsedRealtime();
            FileAdapter fileAdapter = ((FilesFragment) this.target).fileAdapter;
            fileAdapter.getClass();
            // Errors are swallowed, so a failure part-way through leaves the items already handled
            // selected.
            try {
                for (FileEntry selectedItem : fileAdapter.items) {
                    SelectionTracker selection = fileAdapter.selection;
                    if (selection != null) {
                        selection.select(selectedItem.id);
                    }
                }
            } catch (Throwable ignored) {
            }
            return true;
        }
        int i = 0;
        if (itemId == R.id.action_mode_delete) {
            long clickTime = SystemClock.elapsedRealtime();
            FilesFragment filesFragment = (FilesFragment) this.target;
            if (clickTime - filesFragment.lastClickTime < 500) {
                return true;
            }
            filesFragment.lastClickTime = SystemClock.elapsedRealtime();
            // With nothing selected, a message is posted and no thread is started.
            if (!filesFragment.selectionTracker.hasSelection()) {
                FilesViewModel filesViewModel = filesFragment.filesViewModel;
                String string = filesFragment.requireContext().getString(R.string.no_marked_file_delete);
                filesViewModel.messages.post(string);
            } else {
                try {
                    SelectionSet selectionSet = filesFragment.selectionTracker.selection;
                    // The selected ids are copied into an array before clearSelection, so the
                    // thread works on its own copy.
                    long[] selectedIds = new long[selectionSet.size()];
                    Iterator idIterator = selectionSet.iterator();
                    while (idIterator.hasNext()) {
                        selectedIds[i] = (Long) idIterator.next();
                        i++;
                    }
                    filesFragment.selectionTracker.clearSelection();
                    new Thread(new DispatchRunnable(filesFragment, 13, selectedIds)).start();
                } catch (Throwable ignored) {
                }
            }
            return true;
        }
        // Items other than these two return false and are not handled here.
        return false;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        SheetDialog dialog = (SheetDialog) this.target;
        // replace the edge-to-edge callback with one built for the new insets
        EdgeToEdgeCallback callback = dialog.edgeToEdgeCallback;
        // The old callback is removed first so repeated inset passes leave only one
        // EdgeToEdgeCallback attached.
        if (callback != null) {
            dialog.behavior.W.remove(callback);
        }
        dialog.edgeToEdgeCallback = new EdgeToEdgeCallback(dialog.bottomSheet, insets);
        // setWindow runs before the callback is added, so it records the window's status bar
        // appearance before any sheet event can change it.
        dialog.edgeToEdgeCallback.setWindow(dialog.getWindow());
        BottomSheetBehavior bottomSheetBehavior = dialog.behavior;
        EdgeToEdgeCallback newCallback = dialog.edgeToEdgeCallback;
        ArrayList list = bottomSheetBehavior.W;
        if (!list.contains(newCallback)) {
            list.add(newCallback);
        }
        // The insets are returned unconsumed.
        return insets;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        // Selection is cleared, actions are enabled again and the fragment's action mode reference
        // is dropped; any error is swallowed.
        try {
            ((FilesFragment) this.target).selectionTracker.clearSelection();
            ((FilesFragment) this.target).filesViewModel.setActionsEnabled(true);
            FilesFragment fragment = (FilesFragment) this.target;
            if (fragment.actionMode != null) {
                fragment.actionMode = null;
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, MenuBuilder menu) {
        return true;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuBuilder menu, MenuItem menuItem) {
        // With no listener the method returns false.
        OnItemSelectedListener listener = ((NavigationBar) this.target).listener;
        boolean unhandled = false;
        if (listener != null) {
            FilesFragment fragment = ((NavigationListener) listener).fragment;
            int handled;
            // A tap within 500 ms of the last accepted one opens nothing but still counts as
            // handled.
            if (SystemClock.elapsedRealtime() - fragment.lastClickTime >= 500L) {
                fragment.lastClickTime = SystemClock.elapsedRealtime();
                int itemId = menuItem.getItemId();
                if (itemId == R.id.navigation_info) {
                    try {
                        // The info dialog gets the view model's URI as its "url" argument; a
                        // failure there is swallowed and the item still counts as handled.
                        Uri uri = fragment.filesViewModel.getUri();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", uri.toString());
                        InfoDialog infoDialog = new InfoDialog();
                        infoDialog.J(bundle);
                        infoDialog.O(fragment.getParentFragmentManager(), "e");
                    } catch (Throwable ignored) {
                    }
                    handled = 1;
                } else {
                    DialogFragment dialog;
                    FragmentManager manager;
                    String tag;
                    if (itemId == R.id.navigation_relays) {
                        dialog = new RelaysDialog();
                        manager = fragment.getParentFragmentManager();
                        tag = "n";
                        dialog.O(manager, tag);
                        handled = 1;
                    } else if (itemId != R.id.navigation_connections) {
                        handled = 0;
                    } else {
                        dialog = new ConnectionsDialog();
                        manager = fragment.getParentFragmentManager();
                        tag = "a";
                        dialog.O(manager, tag);
                        handled = 1;
                    }
                }
            } else {
                handled = 1;
            }
            // true when the listener did not handle the item
            if (handled == 0) {
                unhandled = true;
            }
        }
        return unhandled;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception is thrown unchanged. The
        // RuntimeException return type is never produced; it lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
