/*
 * Checks that a database built by name keeps its rows when built again, and that building a
 * different database type on the same name fails its identity check. Also stores a block through
 * BlockStoreImpl over the blocks database, then reads, checks and deletes it by the key derived
 * from the block's hash.
 */
package threads.odin.data;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import blocks.BlockId;

import database.DatabaseSession;

import filedao.FileInfo;

import java.math.BigInteger;
import java.util.List;

import node.NodeIdValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storage.BlockStoreImpl;

import threads.odin.data.blocks.Blocks;
import threads.odin.data.files.Files;
import threads.odin.data.relays.Relays;

@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {
    /**
     * Robolectric's application context, so the databases are created under the test's own sandbox
     * files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static FileInfo file(String name) {
        return new FileInfo(0L, name, "text/plain", null, 3, null, false);
    }

    @Test
    public void reopenedDatabaseKeepsItsRowsAndChecksItsIdentity() {
        // Close the first handle before opening a second one on the same name, so the reopened
        // handle reads only what is on disk.
        Files files = DatabaseSession.build(context, Files.class, "kept");
        files.insert(file("a.txt"));
        files.close();
        Files again = DatabaseSession.build(context, Files.class, "kept");
        assertEquals(List.of("a.txt"), again.listNames());
        again.close();
        // the same file opened as another database fails the identity check
        Relays relays = DatabaseSession.build(context, Relays.class, "kept");
        assertThrows(IllegalStateException.class, relays::ensureOpen);
    }

    @Test
    public void blockComesBackUnderItsSha256() {
        Blocks blocks = DatabaseSession.build(context, Blocks.class, "blocks");
        BlockStoreImpl store = new BlockStoreImpl(blocks);
        byte[] data = "abc".getBytes(UTF_8);
        BlockId key = new BlockId(NodeIdValue.hash(data).bytes);
        // BigInteger(1, ...) reads the key bytes as unsigned, and toString(16) drops leading
        // zeros; the expected string is 64 digits, so no zeros are dropped here.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", new BigInteger(1, key.bytes).toString(16));
        store.put(key, data);
        assertArrayEquals(data, store.get(key));
        // A key that was never put, so every lookup below must report absence: null from the store
        // and false from has.
        BlockId absent = new BlockId(NodeIdValue.hash(new byte[]{1}).bytes);
        assertNull(store.get(absent));
        assertTrue(blocks.blockDao().has(key.bytes));
        assertFalse(blocks.blockDao().has(absent.bytes));
        // Deleting through the DAO below the store must also empty the store's view of the key.
        blocks.blockDao().delete(key.bytes);
        assertNull(store.get(key));
        blocks.close();
    }
}
