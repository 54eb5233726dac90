/*
 * Backs the Relays session with the Relay table: f builds the SQLite open helper around Room's
 * RoomOpenHelper, and e registers Relay alone with the invalidation tracker. Converters and
 * auto-migrations are empty, and relayDao() creates its RelayDao lazily.
 */
package threads.odin.data.relays;

import callbacks.MigrationCallback;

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

import relaydao.RelayDao;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Relays_Impl extends Relays {
  // Volatile so the first, unlocked check in relayDao() sees a completely built RelayDao.
  public volatile RelayDao _relayDao;

  @Override
  public final SupportSQLiteOpenHelper f(DatabaseConfiguration config) {
    // Open helper checks the schema against the identity hashes
    final RoomOpenHelper _cb = new RoomOpenHelper(config, new MigrationCallback(this, 1, 5), "b0a8d41b041bb2628e15576ce9b2718c", "1a65e19c0e86f8f3a8fe4611d2057c1e");
    // config.a starts the builder, config.b is copied, and the RoomOpenHelper becomes c before
    // config.c.e produces the helper.
    final ConfigurationBuilder _sqlConfigBuilder = Configuration.a(config.a);
    _sqlConfigBuilder.b = config.b;
    _sqlConfigBuilder.c = _cb;
    final Configuration _sqlConfig = _sqlConfigBuilder.a();
    final SupportSQLiteOpenHelper _helper = config.c.e(_sqlConfig);
    return _helper;
  }

  @Override
  public final InvalidationTracker e() {
    // With both maps empty, Relay is the only table tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Relay");
  }

  @Override
  public final Map j() {
    // RelayDao takes no converters; i() and g() return empty collections.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RelayDao.class, Collections.emptyList());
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
  public final RelayDao relayDao() {
    // Double-checked locking: once the field is set no lock is taken, and the second check under
    // synchronized stops racing threads from creating two RelayDao objects.
    if (_relayDao != null) {
      return _relayDao;
    } else {
      synchronized(this) {
        if(_relayDao == null) {
          _relayDao = new RelayDao(this);
        }
        return _relayDao;
      }
    }
  }
}
