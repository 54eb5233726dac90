/*
 * Supplies the SQL for the app's reusable update and delete statements, choosing the query by the
 * kind number given at construction. Callers bind their arguments in the placeholder order of the
 * chosen query, as RelayDao does with kinds 10 and 11.
 */
package store;

import database.DatabaseSession;

import sql.SharedSQLiteStatement;

/** The app's generated update statements, by kind. */
public final class SharedStatement extends SharedSQLiteStatement {
    public final int kind;

    public SharedStatement(Object owner, DatabaseSession database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        // Kinds 0 and 1 set and clear the FileInfo deleting flag. Kind 4 binds work before idx,
        // and kind 5 binds cid before idx and clears work to NULL. Every kind outside 0 to 10,
        // negative ones included, falls to the default Relay delete.
        return switch (kind) {
            case 0 -> "UPDATE FileInfo SET deleting = 1 WHERE idx = ?";
            case 1 -> "UPDATE FileInfo SET deleting = 0 WHERE idx = ?";
            case 2 -> "DELETE FROM FileInfo WHERE idx = ?";
            case 3 -> "DELETE FROM Peer WHERE peeraddr = ?";
            case 4 -> "UPDATE FileInfo SET work = ? WHERE idx = ?";
            case 5 -> "UPDATE FileInfo SET cid = ?, work = NULL WHERE idx = ?";
            case 6 -> "INSERT OR REPLACE INTO Block (cid, data) VALUES (?, ?)";
            case 7 -> "DELETE FROM Block WHERE cid = ?";
            case 8 -> "INSERT OR REPLACE INTO Conn (peeraddr) VALUES (?)";
            case 9 -> "DELETE FROM Conn WHERE peeraddr = ?";
            case 10 -> "INSERT OR REPLACE INTO Relay (peeraddr) VALUES (?)";
            default -> "DELETE FROM Relay WHERE peeraddr = ?";
        };
    }
}
