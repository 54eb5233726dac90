/*
 * Stores two SystemIdInfo rows for one work id in a Room WorkDatabase. It checks that a lookup
 * must match both the work id and the generation. It also checks that the two delete queries
 * remove one generation or every row of the work id.
 */
package work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.work.impl.WorkDatabase;

import database.DatabaseSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemIdInfoDaoTest {

    @Test
    public void findsTheRowOfAGenerationalIdAndDeletesIt() {
        WorkDatabase db = DatabaseSession.build(RuntimeEnvironment.getApplication(), WorkDatabase.class, "work");
        SystemIdInfoDao dao = new SystemIdInfoDao(db);
        // The first argument is the generation and the second is the system id; generation 0 maps
        // to 7 and generation 1 to 8, as the lookups below confirm.
        dao.insertQuery.insert(new SystemIdInfo(0, 7, "w"));
        dao.insertQuery.insert(new SystemIdInfo(1, 8, "w"));
        assertEquals(new SystemIdInfo(1, 8, "w"), dao.getSystemIdInfo(new WorkGenerationalId("w", 1)));
        // No row has generation 2, and the lookup does not fall back to another generation.
        assertNull(dao.getSystemIdInfo(new WorkGenerationalId("w", 2)));

        dao.deleteByGenerationQuery.execute("w", 1);
        assertNull(dao.getSystemIdInfo(new WorkGenerationalId("w", 1)));
        // Deleting generation 1 left the generation 0 row in place.
        assertEquals(7, dao.getSystemIdInfo(new WorkGenerationalId("w", 0)).systemId);
        dao.deleteByIdQuery.execute("w");
        // Deleting by work id removes the remaining row as well.
        assertNull(dao.getSystemIdInfo(new WorkGenerationalId("w", 0)));
        db.close();
    }
}
