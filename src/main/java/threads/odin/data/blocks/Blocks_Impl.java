/*
 * Backs the abstract Blocks session with one table, Block: f builds the SQLite open helper around
 * Room's RoomOpenHelper, and e tracks Block with no shadow tables or views. No type converters or
 * auto-migrations are declared, d empties the table, and blockDao() creates its DAO lazily.
 */
package threads.odin.data.blocks;

import blockdao.BlockDao;

import callbacks.MigrationCallback;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.Configuration;
import androidx.sqlite.db.ConfigurationBuilder;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Blocks_Impl extends Blocks {
  // Volatile so the unlocked read in blockDao() never sees a half-built DAO published by another
  // thread.
  public volatile BlockDao _blockDao;

  @Override
  public final SupportSQLiteOpenHelper f(DatabaseConfiguration config) {
    // Open helper checks the schema against the identity hashes
    final RoomOpenHelper _cb = new RoomOpenHelper(config, new MigrationCallback(this, 1, 1), "b7af23ec9ac37c26aebf39a802abe833", "8f06442c42ed8dbb4d0ee234d01b4f67");
    // The builder copies config.a and config.b and gets the RoomOpenHelper as c, so config.c.e
    // builds a helper configured with that callback.
    final ConfigurationBuilder _sqlConfigBuilder = Configuration.a(config.a);
    _sqlConfigBuilder.b = config.b;
    _sqlConfigBuilder.c = _cb;
    final Configuration _sqlConfig = _sqlConfigBuilder.a();
    final SupportSQLiteOpenHelper _helper = config.c.e(_sqlConfig);
    return _helper;
  }

  @Override
  public final InvalidationTracker e() {
    // Both maps are empty, so the tracker knows only the Block table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Block");
  }

  @Override
  public final void d() {
    // Delete all rows, then checkpoint the WAL and vacuum outside a transaction
    a();
    final SupportSQLiteDatabase _db = h().y();
    try {
      c();
      _db.k("DELETE FROM `Block`");
      p();
    } finally {
      // These run in finally after l(), so the checkpoint and the VACUUM still happen when the
      // DELETE throws.
      l();
      _db.A("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.C()) {
        _db.k("VACUUM");
      }
    }
  }

  // Pairs BlockDao with an empty converter list; i() and g() below likewise return empty
  // collections.
  @Override
  public final Map j() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BlockDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set i() {
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List g(LinkedHashMap autoMigrationSpecs) {
    final List _autoMigrations = new ArrayList<>();
    return _autoMigrations;
  }

  @Override
  public final BlockDao blockDao() {
    // Double-checked locking: once the field is set the lock is skipped, and the second check
    // inside synchronized stops two racing threads from each building a BlockDao.
    if (_blockDao != null) {
      return _blockDao;
    } else {
      synchronized(this) {
        if(_blockDao == null) {
          _blockDao = new BlockDao(this);
        }
        return _blockDao;
      }
    }
  }
}
