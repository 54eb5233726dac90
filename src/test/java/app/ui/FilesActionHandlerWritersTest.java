/*
 * Tests FilesActionHandler in three roles: a protobuf field writer over a Packet, a DER writer
 * over an output stream, and swipe-to-dismiss setup for a Snackbar in a CoordinatorLayout. The
 * protobuf test writes one field of every kind and compares the packet bytes with hand-built wire
 * bytes. The DER test compares the handler's octet-string output with the Bouncy Castle encoding.
 * The swipe test drives raw touch events and checks the bar's offset, its alpha and the dismiss
 * callback.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import dag.DagLink;
import dag.DagLinkBuilder;
import encoding.ASN1Primitive;
import protobuf.ByteString;
import protobuf.MessageSerializer;
import protobuf.Packet;
import sidesheet.BaseTransientBottomBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.bouncycastle.asn1.DEROctetString;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FilesActionHandler's library roles: protobuf field writer, DER writer, swipe-dismiss setup. */
@RunWith(RobolectricTestRunner.class)
public class FilesActionHandlerWritersTest {

    @Test
    public void eachProtobufFieldWriterPutsItsWireBytesIntoThePacket() {
        Packet packet = new Packet();
        FilesActionHandler writer = new FilesActionHandler(packet);
        // Constructing the writer registers it as the packet's wrapper, so writes through it land
        // in the packet.
        assertSame(writer, packet.wrapper);
        DagLinkBuilder builder = (DagLinkBuilder) DagLink.defaultInstance.newBuilder();
        builder.setName("a");
        DagLink link = (DagLink) builder.build();
        // Expected bytes of the nested link, used for both the length-delimited and the group
        // encoding below.
        String body = HexFormat.of().formatHex(link.toByteArray());

        // Wire bytes per field: int32 -1 is sign-extended to a ten-byte varint, 300 becomes ac 02,
        // and uint32 -1 is the five-byte 0xffffffff. Zigzag maps -2 to 3 and -3 to 5, and
        // fixed-width values and floats are little-endian, with 1.0f as 0000803f.
        writer.writeInt32(1, -1);
        writer.writeInt64(2, 300);
        writer.writeUInt32(3, -1);
        writer.writeUInt64(4, 1);
        writer.writeSInt32(5, -2);
        writer.writeSInt64(6, -3);
        writer.writeFixed32(7, 1);
        writer.writeFixed64(8, 2);
        writer.writeSFixed32(9, -1);
        writer.writeSFixed64(10, -1);
        writer.writeFloat(11, 1.0f);
        writer.writeDouble(12, 1.0);
        writer.writeEnum(13, 2);
        writer.writeBool(14, true);
        writer.writeByteString(15, ByteString.copyFrom(new byte[]{1, 2}));
        writer.writeMessage(16, MessageSerializer.INSTANCE, link);
        writer.writeGroup(17, MessageSerializer.INSTANCE, link);
        // Each tag is the field number times 8 plus the wire type. Field 16 as a message is
        // therefore 130 (82 01), and field 17 as a group opens with 139 (8b 01) and closes with
        // 140 (8c 01). The one-byte length here holds only while the link encodes to fewer than
        // 128 bytes.
        assertEquals("08ffffffffffffffffff01" + "10ac02" + "18ffffffff0f" + "2001" + "2803" + "3005"
                + "3d01000000" + "410200000000000000" + "4dffffffff" + "51ffffffffffffffff"
                + "5d0000803f" + "61000000000000f03f" + "6802" + "7001" + "7a020102"
                + "8201" + String.format("%02x", body.length() / 2) + body
                + "8b01" + body + "8c01", HexFormat.of().formatHex(packet.toByteArray()));
    }

    @Test
    public void derWriterGivesTheShortAndLongLengthForms() throws IOException {
        for (int n : new int[]{100, 300}) {
            byte[] data = new byte[n];
            Arrays.fill(data, (byte) 7);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The Object cast picks the stream constructor instead of the Packet one.
            FilesActionHandler out = new FilesActionHandler((Object) stream);
            // an OCTET STRING primitive, written through the DER and the DL sub-streams
            ASN1Primitive octets = (writer, withTag) -> writer.writeByteArray(withTag, 4, data);
            out.getDERSubStream().applyTo(octets);
            // Both sub-streams write the same DER form, so the stream ends up holding the encoding
            // twice.
            out.getDLSubStream().applyToAll(new ASN1Primitive[]{octets});
            byte[] der = new DEROctetString(data).getEncoded();
            // Given true, the size helper counts tag, length and content: 1 + 1 + 100 = 102, and 1
            // + 3 + 300 = 304.
            assertEquals(FilesActionHandler.sizeOfVarint(n, true), der.length);
            // 100 fits a one-byte short-form length (64), while 300 needs the long form 82
            // followed by 01 2c.
            assertEquals(n == 100 ? "0464" : "0482012c", HexFormat.of().formatHex(der, 0, n == 100 ? 2 : 4));
            byte[] twice = new byte[2 * der.length];
            System.arraycopy(der, 0, twice, 0, der.length);
            System.arraycopy(der, 0, twice, der.length, der.length);
            assertArrayEquals(twice, stream.toByteArray());
        }
    }

    private static void touch(View parent, int action, float x, float y) {
        // Every event carries the current uptime; only the positions matter to the swipe.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        parent.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aSnackbarInACoordinatorFadesAsItIsSwipedAndGoesPastHalfItsWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        activity.setContentView(parent);
        List<Integer> events = new ArrayList<>();
        Snackbar bar = Snackbar.make(parent, "1 file deleted", Snackbar.LENGTH_LONG);
        bar.addCallback(new BaseTransientBottomBar.Callback() {
            @Override
            public void onDismissed(BaseTransientBottomBar dismissed, int event) {
                events.add(event);
            }
        });
        bar.show();
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 1000);
        View view = bar.view;
        // Touches just inside the bar's top edge so that they land on it.
        float y = view.getTop() + 5;

        // start to end only; fading from 0.1 to 0.6 of the width; let go short of half, it comes back
        touch(parent, MotionEvent.ACTION_DOWN, 500, y);
        touch(parent, MotionEvent.ACTION_MOVE, 300, y);
        assertEquals(0, view.getLeft());
        touch(parent, MotionEvent.ACTION_MOVE, 850, y);
        // The offset equals the 350 px travel from 500 to 850. Alpha: 350 of the 1000 px width is
        // 0.35, and 1 - (0.35 - 0.1) / (0.6 - 0.1) = 0.5.
        assertEquals(350, view.getLeft());
        assertEquals(0.5f, view.getAlpha(), 0.001f);
        touch(parent, MotionEvent.ACTION_UP, 850, y);
        // 350 px is under half the width, so the bar slides back and is fully opaque again.
        assertEquals(0, view.getLeft());
        assertEquals(1f, view.getAlpha(), 0f);
        assertEquals(List.of(), events);

        touch(parent, MotionEvent.ACTION_DOWN, 100, y);
        touch(parent, MotionEvent.ACTION_MOVE, 700, y);
        touch(parent, MotionEvent.ACTION_UP, 700, y);
        // 600 px is past half, so the bar is dismissed with event 0, detached from its parent and
        // no longer the shown bar.
        assertEquals(List.of(0), events);
        assertNull(view.getParent());
        assertNull(Snackbar.shown);
    }
}
