package callbacks;

import database.DatabaseSession;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The generated schema of each database, by kind: 0 WorkDatabase, 1 Blocks, 2 Conns, 3 Files,
 * 4 Peers, 5 Relays. The MD5 of each app statement is the legacy hash in its _Impl.
 */
public final class MigrationCallback {
    public final DatabaseSession database;
    public final int version;
    public final int kind;

    public MigrationCallback(DatabaseSession database, int version, int kind) {
        this.database = database;
        this.version = version;
        this.kind = kind;
    }

    public void createAllTables(SupportSQLiteDatabase db) {
        switch (kind) {
            case 0 -> {
                db.k("CREATE TABLE IF NOT EXISTS `Dependency` (`work_spec_id` TEXT NOT NULL, `prerequisite_id` TEXT NOT NULL, PRIMARY KEY(`work_spec_id`, `prerequisite_id`))");
                db.k("CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))");
                db.k("CREATE TABLE IF NOT EXISTS `SystemIdInfo` (`work_spec_id` TEXT NOT NULL, `generation` INTEGER NOT NULL, `system_id` INTEGER NOT NULL, PRIMARY KEY(`work_spec_id`, `generation`))");
                db.k("CREATE TABLE IF NOT EXISTS `WorkProgress` (`work_spec_id` TEXT NOT NULL, `progress` BLOB NOT NULL, PRIMARY KEY(`work_spec_id`))");
            }
            case 1 -> db.k("CREATE TABLE IF NOT EXISTS `Block` (`cid` BLOB NOT NULL, `data` BLOB NOT NULL, PRIMARY KEY(`cid`))");
            case 2 -> db.k("CREATE TABLE IF NOT EXISTS `Conn` (`peeraddr` BLOB NOT NULL, PRIMARY KEY(`peeraddr`))");
            case 3 -> db.k("CREATE TABLE IF NOT EXISTS `FileInfo` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `cid` BLOB, `size` INTEGER NOT NULL, `work` TEXT, `deleting` INTEGER NOT NULL)");
            case 4 -> db.k("CREATE TABLE IF NOT EXISTS `Peer` (`peeraddr` BLOB NOT NULL, PRIMARY KEY(`peeraddr`))");
            default -> db.k("CREATE TABLE IF NOT EXISTS `Relay` (`peeraddr` BLOB NOT NULL, PRIMARY KEY(`peeraddr`))");
        }
    }
}
