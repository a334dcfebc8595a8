/*
 * Creates, checks and serves the SQLite store for gas stations through Room. On open, Room uses
 * the delegate from createOpenDelegate in one of two ways. On a fresh file it builds the
 * GasStation table and the master table; on an existing file it compares the live table with the
 * expected shape. The invalidation tracker watches GasStation so that observers learn of writes,
 * and the single DAO is built on first request and then reused.
 */
package de.brarifen.android.gasvaktin.database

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
 * creates and checks must match the GasStation entity column for column.
 */
@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first gasStationDao() call and held for the life of this database object, so
   * every caller shares one DAO.
   */
  private val _gasStationDao: Lazy<GasStationDao> = lazy {
    GasStationDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 1 and the identity hash. The first hash must be the same string that
    // createAllTables writes into room_master_table, because Room compares the stored hash with it
    // when opening an existing file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "454504b645a85ca2d7fd96f65b760dc0", "cbd0b8e58f414320668ef307c6618bae") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Only bensin95 and diesel may hold NULL. id is the primary key, so a second row with an
        // existing id conflicts with the stored one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `GasStation` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `bensin95` REAL, `company` TEXT NOT NULL, `diesel` REAL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed row id 42 keeps a single row, which INSERT OR REPLACE overwrites rather than
        // duplicates.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '454504b645a85ca2d7fd96f65b760dc0')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `GasStation`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsGasStation: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, type, not-null flag, primary-key position (1 for the sole key
        // column, 0 for all others), default value and origin. Each must agree with the CREATE
        // statement in createAllTables, or validation fails.
        _columnsGasStation.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGasStation.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGasStation.put("bensin95", TableInfo.Column("bensin95", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGasStation.put("company", TableInfo.Column("company", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGasStation.put("diesel", TableInfo.Column("diesel", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGasStation.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGasStation.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGasStation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGasStation: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGasStation: TableInfo = TableInfo("GasStation", _columnsGasStation, _foreignKeysGasStation,
            _indicesGasStation)
        val _existingGasStation: TableInfo = read(connection, "GasStation")
        // Any difference in columns, foreign keys or indices makes the open fail with a message
        // that lists both the expected and the found table.
        if (!_infoGasStation.equals(_existingGasStation)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |GasStation(de.brarifen.android.gasvaktin.model.GasStation).
              | Expected:
              |""".trimMargin() + _infoGasStation + """
              |
              | Found:
              |""".trimMargin() + _existingGasStation)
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
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "GasStation")
  }

  public override fun clearAllTables() {
    // False tells Room that no foreign keys are involved; the call empties GasStation, the only
    // table.
    super.performClear(false, "GasStation")
  }

  protected override fun
      getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(GasStationDao::class, GasStationDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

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

  public override fun gasStationDao(): GasStationDao = _gasStationDao.value
}
