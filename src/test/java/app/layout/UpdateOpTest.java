/*
 * Checks UpdateOp's equals and hashCode over the payload (first argument), the command and the two
 * position arguments. Command 8 is the move case that the existing comment describes.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class UpdateOpTest {

    @Test
    public void equalityFollowsCommandRangeAndPayload() {
        assertEquals(new UpdateOp("p", 1, 2, 3), new UpdateOp("p", 1, 2, 3));
        assertNotEquals(new UpdateOp("p", 1, 2, 3), new UpdateOp("q", 1, 2, 3));
        // A null payload is not equal to a non-null one.
        assertNotEquals(new UpdateOp(null, 1, 2, 3), new UpdateOp("p", 1, 2, 3));
        assertNotEquals(new UpdateOp(null, 1, 2, 3), new UpdateOp(null, 2, 2, 3));
        assertNotEquals(new UpdateOp(null, 4, 2, 3), new UpdateOp(null, 4, 2, 4));
        // A move by one position equals the same move reversed; a longer move does not.
        assertEquals(new UpdateOp(null, 8, 4, 5), new UpdateOp(null, 8, 5, 4));
        assertNotEquals(new UpdateOp(null, 8, 4, 6), new UpdateOp(null, 8, 6, 4));
        // The hashes match even though the payloads are null and "x", so equal hashes here do not
        // depend on the payload.
        assertEquals(new UpdateOp(null, 8, 4, 6).hashCode(), new UpdateOp("x", 8, 4, 6).hashCode());
    }
}
