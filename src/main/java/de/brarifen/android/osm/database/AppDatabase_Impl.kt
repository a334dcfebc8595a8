/*
 * Connects the OsmPlace table to Room's open lifecycle. createOpenDelegate supplies the SQL that
 * creates or drops the table and the schema check that runs when the database opens.
 * createInvalidationTracker names the table whose writes notify observers, and osmPlaceDao hands
 * out a single lazily built DAO on this database. The version and first hash passed to the
 * delegate, the hash written into room_master_table and the column list in onValidateSchema all
 * describe the same table, so changing OsmPlace means changing all of them together.
 */
package de.brarifen.android.osm.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.concurrent.atomics.ExperimentalAtomicApi
import kotlin.reflect.KClass

/**
 * Room implementation of AppDatabase, kept by hand in the form Room 2.7 generates. The table it
 * creates and checks must match the OsmPlace entity column for column.
 */
@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Lazy, so the DAO is built on the first osmPlaceDao() call and then reused; it runs its queries
   * on this database.
   */
  private val _osmPlaceDao: Lazy<OsmPlaceDao> = lazy {
    OsmPlaceDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash string must equal the one inserted into room_master_table in createAllTables;
    // both are compared with what an existing database file records.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "d8d22623e955d1dab54c16d7f1d28a6e", "15948d642b11b98cb3dc52394234654c") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // id is the primary key and all five columns are NOT NULL; onValidateSchema checks exactly
        // these flags, so the two places must agree.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `OsmPlace` (`id` INTEGER NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `osmType` TEXT NOT NULL, `tags` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE with a fixed id keeps a single row in the master table however often
        // the tables are created.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd8d22623e955d1dab54c16d7f1d28a6e')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `OsmPlace`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts invalidation tracking on every open, so observable queries on OsmPlace learn of
        // later writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsOsmPlace: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The third argument marks NOT NULL and the fourth gives the position in the primary key:
        // 1 for id, 0 for the columns outside it.
        _columnsOsmPlace.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOsmPlace.put("lat", TableInfo.Column("lat", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOsmPlace.put("lon", TableInfo.Column("lon", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOsmPlace.put("osmType", TableInfo.Column("osmType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOsmPlace.put("tags", TableInfo.Column("tags", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOsmPlace: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOsmPlace: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOsmPlace: TableInfo = TableInfo("OsmPlace", _columnsOsmPlace, _foreignKeysOsmPlace,
            _indicesOsmPlace)
        val _existingOsmPlace: TableInfo = read(connection, "OsmPlace")
        // Any difference in a column's name, type, nullability or key position fails the open, and
        // the message lists the expected layout and the found one.
        if (!_infoOsmPlace.equals(_existingOsmPlace)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |OsmPlace(de.brarifen.android.osm.model.OsmPlace).
              | Expected:
              |""".trimMargin() + _infoOsmPlace + """
              |
              | Found:
              |""".trimMargin() + _existingOsmPlace)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  @OptIn(markerClass = arrayOf(ExperimentalAtomicApi::class))
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // No shadow tables and no views, so only writes to OsmPlace itself are tracked.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "OsmPlace")
  }

  public override fun clearAllTables() {
    // false: the schema has no foreign keys to switch off while the rows are deleted.
    super.performClear(false, "OsmPlace")
  }

  protected override fun
      getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The DAO reports the converter classes it needs, and Room must be given an instance for each
    // one.
    _typeConvertersMap.put(OsmPlaceDao::class, OsmPlaceDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migrations exist at version 1, so this set and the list below stay empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun osmPlaceDao(): OsmPlaceDao = _osmPlaceDao.value
}
