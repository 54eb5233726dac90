/*
 * Supplies the insert SQL and the column binding for each entity kind. createQuery and t switch on
 * the same kind and have to agree on the number and order of placeholders. Kinds with no insert
 * throw IllegalStateException from both methods.
 */
package work.store;

import database.DatabaseSession;
import database.EntityInsertionAdapter;

import app.peers.ValueHolder;

import codec.AddressCodec;

import filedao.FileInfo;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The generated insertion adapters, by kind: 1 Preference, 2 SystemIdInfo, 5 FileInfo, 10 Peer.
 * The other kinds (0 Dependency, 3, 4 WorkProgress) are built but never insert.
 */
public final class EntityAdapter extends EntityInsertionAdapter {
    public final int kind;

    public EntityAdapter(Object owner, DatabaseSession database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        return switch (kind) {
            // Preference and SystemIdInfo use INSERT OR REPLACE, so a row whose key conflicts with
            // an existing one replaces it.
            case 1 -> "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
            case 2 -> "INSERT OR REPLACE INTO `SystemIdInfo` (`work_spec_id`,`generation`,`system_id`) VALUES (?,?,?)";
            // nullif(?, 0) turns an idx of 0 into NULL, which lets the database assign a new idx.
            // INSERT OR ABORT fails the insert on any conflict, for example an idx that already
            // exists.
            case 5 -> "INSERT OR ABORT INTO `FileInfo` (`idx`,`name`,`mimeType`,`cid`,`size`,`work`,`deleting`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            case 10 -> "INSERT OR REPLACE INTO `Peer` (`peeraddr`) VALUES (?)";
            default -> throw new IllegalStateException("no insert for kind " + kind);
        };
    }

    @Override
    public void t(SupportSQLiteStatement statement, Object entity) {
        // The order of binds has to match the column order in createQuery for the same kind.
        switch (kind) {
            case 1 -> {
                PreferenceEntry preference = (PreferenceEntry) entity;
                statement.bind(1, preference.key);
                statement.bind(2, preference.value);
            }
            case 2 -> {
                SystemIdInfo info = (SystemIdInfo) entity;
                statement.bind(1, info.workSpecId);
                // generation and systemId bind through l, while the string workSpecId goes through
                // bind.
                statement.l(2, info.generation);
                statement.l(3, info.systemId);
            }
            case 5 -> {
                FileInfo file = (FileInfo) entity;
                // idx is bound as given; a 0 here becomes NULL through the nullif in the query.
                statement.l(1, file.idx);
                statement.bind(2, file.name);
                statement.bind(3, file.mimeType);
                statement.bind(4, file.cid);
                statement.l(5, file.size);
                statement.bind(6, file.work);
                statement.bind(7, file.deleting);
            }
            // The entity is a ValueHolder, and its value is stored as the byte form produced by
            // AddressCodec.encode.
            case 10 -> statement.bind(1, AddressCodec.encode(((ValueHolder) entity).value));
            default -> throw new IllegalStateException("no insert for kind " + kind);
        }
    }
}
