/*
 * Concrete Room database behind AppDatabase. Room takes the delegate from createOpenDelegate()
 * when it opens the database. On a new database the delegate creates the Aerslabelgir table and
 * the room_master_table with its identity hash, and on every open it compares the live table
 * against the expected columns in onValidateSchema(). The invalidation tracker built here watches
 * the Aerslabelgir table, which lets the DAO's LiveData queries refresh. The DAO itself is created
 * on first request and then shared.
 */
package de.brarifen.android.aerslabelgir.model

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
 * creates and checks must match the Aerslabelgir entity column for column.
 */
@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * lazy is synchronized by default, so concurrent first calls still get a single DAO.
   */
  private val _aerslabelgirDao: Lazy<AerslabelgirDao> = lazy {
    AerslabelgirDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 matches the @Database annotation; the first hash is the one stored into
    // room_master_table below.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "c1a4938716ebaea61dcbd0b200616429", "05a16ab41d41818184c45876e509d34c") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column names, types, NOT NULL and primary key here must equal the TableInfo built in
        // onValidateSchema, or validation fails on open.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Aerslabelgir` (`aerslabelgirId` INTEGER NOT NULL, `aerslabelgirSlug` TEXT, `aerslabelgirTitle` TEXT, `image_url` TEXT, `latitude` REAL, `longitude` REAL, PRIMARY KEY(`aerslabelgirId`))")
        // IF NOT EXISTS lets these statements run against an existing file without error.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c1a4938716ebaea61dcbd0b200616429')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the entity table is dropped; room_master_table stays.
        connection.execSQL("DROP TABLE IF EXISTS `Aerslabelgir`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Sets up change tracking on this connection so the invalidation tracker can notify the
        // DAO's LiveData.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Clears FTS sync triggers before a migration; no FTS table is declared here.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsAerslabelgir: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, type, not-null, primary-key position, default value and
        // origin; aerslabelgirId is the only NOT NULL column and is position 1 of the key, while
        // the others have 0.
        _columnsAerslabelgir.put("aerslabelgirId", TableInfo.Column("aerslabelgirId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAerslabelgir.put("aerslabelgirSlug", TableInfo.Column("aerslabelgirSlug", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAerslabelgir.put("aerslabelgirTitle", TableInfo.Column("aerslabelgirTitle", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAerslabelgir.put("image_url", TableInfo.Column("image_url", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAerslabelgir.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAerslabelgir.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAerslabelgir: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAerslabelgir: MutableSet<TableInfo.Index> = mutableSetOf()
        // The expected table has no foreign keys and no indices.
        val _infoAerslabelgir: TableInfo = TableInfo("Aerslabelgir", _columnsAerslabelgir, _foreignKeysAerslabelgir,
            _indicesAerslabelgir)
        // Reads the actual columns, keys and indices of the table from the open database.
        val _existingAerslabelgir: TableInfo = read(connection, "Aerslabelgir")
        if (!_infoAerslabelgir.equals(_existingAerslabelgir)) {
          // The failure message shows the expected and the found table info one after the other.
          return RoomOpenDelegate.ValidationResult(false, """
              |Aerslabelgir(de.brarifen.android.aerslabelgir.model.Aerslabelgir).
              | Expected:
              |""".trimMargin() + _infoAerslabelgir + """
              |
              | Found:
              |""".trimMargin() + _existingAerslabelgir)
        }
        // A null message means the schema matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  @OptIn(markerClass = arrayOf(ExperimentalAtomicApi::class))
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The only table whose changes are tracked; there are no shadow or view tables.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Aerslabelgir")
  }

  public override fun clearAllTables() {
    // false: the table has no foreign keys to handle while clearing.
    super.performClear(false, "Aerslabelgir")
  }

  protected override fun
      getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The DAO needs no type converters, so its entry is an empty list.
    _typeConvertersMap.put(AerslabelgirDao::class, AerslabelgirDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    // No auto-migration specs exist at version 1.
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    // Empty: there is nothing to migrate automatically.
    return _autoMigrations
  }

  /**
   * The first call creates the DAO; later calls return the same object.
   */
  public override fun aerslabelgirDao(): AerslabelgirDao = _aerslabelgirDao.value
}
