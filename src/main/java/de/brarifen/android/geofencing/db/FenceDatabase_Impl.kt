/*
 * Creates, validates and serves the SQLite file that holds geofences. Room calls the open delegate
 * when the file is first opened. It creates the Fence table and records the identity hash on a
 * fresh file; on an existing file it compares the live table against the column list built in
 * onValidateSchema. The invalidation tracker registered on each open is what lets the Flow from
 * FenceDao_Impl react to writes, and the single DAO is created on first use.
 */
package de.brarifen.android.geofencing.db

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
 * Room implementation of FenceDatabase, kept by hand in the form Room 2.7 generates. The table it
 * creates and checks must match the Fence entity column for column.
 */
@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class FenceDatabase_Impl : FenceDatabase() {
  /**
   * Created on the first fenceDao() call and reused afterwards, so every caller works with the
   * same DAO instance.
   */
  private val _fenceDao: Lazy<FenceDao> = lazy {
    FenceDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 and the identity hash. The first string must equal the hash inserted into
    // room_master_table in createAllTables, because Room checks the stored hash against it when
    // opening an existing file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "74a9852b0f18deffdfe846fda81334d7", "717de006465b0eb9d2f9a761c697e869") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Twelve columns in the order FenceDao_Impl binds them. Only placeId and placeType are
        // nullable. id is a TEXT primary key, which is what lets INSERT OR REPLACE swap in a fence
        // with the same id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Fence` (`id` TEXT NOT NULL, `notificationTitle` TEXT NOT NULL, `notificationText` TEXT NOT NULL, `notificationURL` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `timeAdded` INTEGER NOT NULL, `expirationDuration` INTEGER NOT NULL, `transitionTypes` INTEGER NOT NULL, `placeId` INTEGER, `placeType` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Row id 42 is fixed, so repeated runs keep a single hash row instead of adding new ones.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '74a9852b0f18deffdfe846fda81334d7')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `Fence`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts table observation on each open; the Flow from getAllFencesFlow relies on it to
        // learn of writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsFence: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are column name, SQL type, whether NOT NULL, position in the primary key (1
        // for id, 0 elsewhere), default value and origin. Each must match the CREATE statement or
        // the comparison below fails.
        _columnsFence.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFence.put("notificationTitle", TableInfo.Column("notificationTitle", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFence.put("notificationText", TableInfo.Column("notificationText", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFence.put("notificationURL", TableInfo.Column("notificationURL", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFence.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFence.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFence.put("radius", TableInfo.Column("radius", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFence.put("timeAdded", TableInfo.Column("timeAdded", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFence.put("expirationDuration", TableInfo.Column("expirationDuration", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFence.put("transitionTypes", TableInfo.Column("transitionTypes", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The false not-null flag must match the absent NOT NULL on placeId in the CREATE
        // statement; a mismatch fails validation on open.
        _columnsFence.put("placeId", TableInfo.Column("placeId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFence.put("placeType", TableInfo.Column("placeType", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFence: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFence: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFence: TableInfo = TableInfo("Fence", _columnsFence, _foreignKeysFence,
            _indicesFence)
        val _existingFence: TableInfo = read(connection, "Fence")
        // A single differing column, foreign key or index makes the open fail, and the message
        // shows the expected table beside the found one.
        if (!_infoFence.equals(_existingFence)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |Fence(de.brarifen.android.geofencing.model.Fence).
              | Expected:
              |""".trimMargin() + _infoFence + """
              |
              | Found:
              |""".trimMargin() + _existingFence)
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
    // Fence is the only observed table, and its name is what createFlow in FenceDao_Impl listens
    // to.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Fence")
  }

  public override fun clearAllTables() {
    super.performClear(false, "Fence")
  }

  protected override fun
      getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The DAO's empty converter list is registered under FenceDao, so no converter instance has to
    // be supplied to the builder.
    _typeConvertersMap.put(FenceDao::class, FenceDao_Impl.getRequiredConverters())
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

  public override fun fenceDao(): FenceDao = _fenceDao.value
}
