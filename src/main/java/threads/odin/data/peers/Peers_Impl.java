/*
 * Backs the Peers session with the Peer table, using OperationHolder as its DAO: f wraps Room's
 * RoomOpenHelper into the SQLite open helper, and e tracks Peer alone. No converters or
 * auto-migrations are declared, and peerDao() creates the OperationHolder lazily.
 */
package threads.odin.data.peers;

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

import app.peers.OperationHolder;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Peers_Impl extends Peers {
  // Volatile so the lock-free read in peerDao() sees a fully built OperationHolder.
  public volatile OperationHolder _peerDao;

  @Override
  public final SupportSQLiteOpenHelper f(DatabaseConfiguration config) {
    // Open helper checks the schema against the identity hashes
    final RoomOpenHelper _cb = new RoomOpenHelper(config, new MigrationCallback(this, 1, 4), "797dfdec54ce6a2dddf031a054da9f50", "773049ad2f4d7fd7940b5373e0ab7cd2");
    // Seeded from config.a with config.b copied and the RoomOpenHelper set as c, then handed to
    // config.c.e.
    final ConfigurationBuilder _sqlConfigBuilder = Configuration.a(config.a);
    _sqlConfigBuilder.b = config.b;
    _sqlConfigBuilder.c = _cb;
    final Configuration _sqlConfig = _sqlConfigBuilder.a();
    final SupportSQLiteOpenHelper _helper = config.c.e(_sqlConfig);
    return _helper;
  }

  @Override
  public final InvalidationTracker e() {
    // Empty maps: no shadow tables or views beside Peer.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Peer");
  }

  @Override
  public final Map j() {
    // OperationHolder maps to an empty converter list; i() and g() are empty as well.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(OperationHolder.class, Collections.emptyList());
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
  public final OperationHolder peerDao() {
    // Checked without the lock first, then again inside it, so concurrent first calls share one
    // OperationHolder.
    if (_peerDao != null) {
      return _peerDao;
    } else {
      synchronized(this) {
        if(_peerDao == null) {
          _peerDao = new OperationHolder(this);
        }
        return _peerDao;
      }
    }
  }
}
