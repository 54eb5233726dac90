/*
 * Backs the abstract Conns session with the Conn table: f wraps Room's RoomOpenHelper into the
 * SQLite open helper, and e tracks Conn alone with no shadow tables or views. No converters or
 * auto-migrations are declared, and connDao() builds its DAO on demand.
 */
package threads.odin.data.conns;

import callbacks.MigrationCallback;

import conndao.ConnDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.Configuration;
import androidx.sqlite.db.ConfigurationBuilder;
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
public final class Conns_Impl extends Conns {
  // Volatile so a thread taking the unlocked path in connDao() sees a fully constructed ConnDao.
  public volatile ConnDao _connDao;

  @Override
  public final SupportSQLiteOpenHelper f(DatabaseConfiguration config) {
    // Open helper checks the schema against the identity hashes
    final RoomOpenHelper _cb = new RoomOpenHelper(config, new MigrationCallback(this, 1, 2), "584625efcfc81e54dbe51f8d08691df0", "374f798928f62d28b893c6c7868b0ee6");
    // config.a seeds the builder, config.b is copied, and the RoomOpenHelper becomes c before
    // config.c.e creates the helper.
    final ConfigurationBuilder _sqlConfigBuilder = Configuration.a(config.a);
    _sqlConfigBuilder.b = config.b;
    _sqlConfigBuilder.c = _cb;
    final Configuration _sqlConfig = _sqlConfigBuilder.a();
    final SupportSQLiteOpenHelper _helper = config.c.e(_sqlConfig);
    return _helper;
  }

  @Override
  public final InvalidationTracker e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Conn");
  }

  @Override
  public final Map j() {
    // ConnDao needs no type converters; i() and g() below are empty too.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ConnDao.class, Collections.emptyList());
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
  public final ConnDao connDao() {
    // Fast path without locking; the repeated null check under the lock keeps concurrent first
    // calls from creating two ConnDao instances.
    if (_connDao != null) {
      return _connDao;
    } else {
      synchronized(this) {
        if(_connDao == null) {
          _connDao = new ConnDao(this);
        }
        return _connDao;
      }
    }
  }
}
