/*
 * Backs the Files session with the FileInfo table: f builds the SQLite open helper around Room's
 * RoomOpenHelper, and e tracks FileInfo with no shadow tables or views. Converters and
 * auto-migrations are empty, d clears every FileInfo row, and fileDao() supplies the FileDao that
 * each Files operation goes through.
 */
package threads.odin.data.files;

import callbacks.MigrationCallback;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import filedao.FileDao;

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
public final class Files_Impl extends Files {
  // Volatile so the unsynchronized read in fileDao() sees only a completely constructed FileDao.
  public volatile FileDao _fileDao;

  @Override
  public final SupportSQLiteOpenHelper f(DatabaseConfiguration config) {
    // Open helper checks the schema against the identity hashes
    final RoomOpenHelper _cb = new RoomOpenHelper(config, new MigrationCallback(this, 1, 3), "2450db0ee517f817f135cf79846119f4", "1c62524a4adde05129337ca8281553a8");
    // The builder starts from config.a, copies config.b and takes the RoomOpenHelper as c;
    // config.c.e then turns it into the helper.
    final ConfigurationBuilder _sqlConfigBuilder = Configuration.a(config.a);
    _sqlConfigBuilder.b = config.b;
    _sqlConfigBuilder.c = _cb;
    final Configuration _sqlConfig = _sqlConfigBuilder.a();
    final SupportSQLiteOpenHelper _helper = config.c.e(_sqlConfig);
    return _helper;
  }

  @Override
  public final InvalidationTracker e() {
    // No shadow tables or views, so only FileInfo is registered.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FileInfo");
  }

  @Override
  public final void d() {
    // Delete all rows, then checkpoint the WAL and vacuum outside a transaction
    a();
    final SupportSQLiteDatabase _db = h().y();
    try {
      c();
      _db.k("DELETE FROM `FileInfo`");
      p();
    } finally {
      // Kept in finally after l(), so the WAL checkpoint and the conditional VACUUM still run when
      // the DELETE fails.
      l();
      _db.A("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.C()) {
        _db.k("VACUUM");
      }
    }
  }

  @Override
  public final Map j() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // FileDao gets an empty converter list; i() and g() return empty collections.
    _typeConvertersMap.put(FileDao.class, Collections.emptyList());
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
  public final FileDao fileDao() {
    // Double-checked locking keeps markDeleted, insert and the other Files methods on a single
    // FileDao even when first called from several threads.
    if (_fileDao != null) {
      return _fileDao;
    } else {
      synchronized(this) {
        if(_fileDao == null) {
          _fileDao = new FileDao(this);
        }
        return _fileDao;
      }
    }
  }
}
