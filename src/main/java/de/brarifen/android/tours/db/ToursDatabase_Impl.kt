/*
 * Describes the SQLite schema for a database with two tables, Tour and Place, and hands out
 * data-access objects bound to this database. The object returned by createOpenDelegate creates,
 * drops and validates both tables and stores an identity hash, and its onOpen hook starts change
 * tracking. createInvalidationTracker and clearAllTables name the same two tables, so adding a
 * table means editing both along with the schema strings. No auto-migrations or migration specs
 * are declared, and the type-converter map is filled from each DAO's own list.
 */
package de.brarifen.android.tours.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class ToursDatabase_Impl : ToursDatabase() {
  /**
   * Built on the first tourDao() call and reused after that; Kotlin's default lazy mode is
   * synchronized, so concurrent first calls still share one TourDao_Impl.
   */
  private val _tourDao: Lazy<TourDao> = lazy {
    TourDao_Impl(this)
  }

  /**
   * Created lazily in the same way as _tourDao, and backs placeDao().
   */
  private val _placeDao: Lazy<PlaceDao> = lazy {
    PlaceDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash string is the same literal that createAllTables writes into
    // room_master_table, so the two must change together.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "78f972893c00f14f9fc7058376dc3600", "9d2f5260d4e2fb0131de71d8feadb7f2") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column here, with its type and NOT NULL flag, must match the Tour entries in
        // onValidateSchema. A column added here but not there makes validation fail.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Tour` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `description_de` TEXT, `description_en` TEXT, `latitude` REAL, `longitude` REAL, `icon` INTEGER NOT NULL, `icon_name` TEXT, `iap_sku` TEXT, `picture_name` TEXT, `purchased` INTEGER NOT NULL, `zoomlevel` INTEGER NOT NULL, `isGuided` INTEGER NOT NULL, `places` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Place` (`id` INTEGER NOT NULL, `name` TEXT, `latitude` REAL, `longitude` REAL, `description` TEXT, `description_de` TEXT, `description_en` TEXT, `url` TEXT, `icon_name` TEXT, `slug` TEXT, PRIMARY KEY(`id`))")
        // This metadata table keeps the identity hash. INSERT OR REPLACE on a fixed id overwrites
        // the single row instead of adding another when this runs again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '78f972893c00f14f9fc7058376dc3600')")
      }

      // Only the two data tables are dropped here; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `Tour`")
        connection.execSQL("DROP TABLE IF EXISTS `Place`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts the invalidation tracker on this connection; without this step, observers of Tour
        // and Place would not be told about writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration step and removes full-text-search sync triggers from the
        // connection.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Checks run in order, Tour first. The first mismatch returns a failure, so a Place
        // mismatch is only reported once Tour matches.
        val _columnsTour: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, notNull, primary-key position and default value; id
        // has position 1 as the sole key column, and all other columns have 0.
        _columnsTour.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsTour.put("name", TableInfo.Column("name", "TEXT", false, 0, null, 1))
        _columnsTour.put("description", TableInfo.Column("description", "TEXT", false, 0, null, 1))
        _columnsTour.put("description_de", TableInfo.Column("description_de", "TEXT", false, 0,
            null, 1))
        _columnsTour.put("description_en", TableInfo.Column("description_en", "TEXT", false, 0,
            null, 1))
        _columnsTour.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, 1))
        _columnsTour.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, 1))
        _columnsTour.put("icon", TableInfo.Column("icon", "INTEGER", true, 0, null, 1))
        _columnsTour.put("icon_name", TableInfo.Column("icon_name", "TEXT", false, 0, null, 1))
        _columnsTour.put("iap_sku", TableInfo.Column("iap_sku", "TEXT", false, 0, null, 1))
        _columnsTour.put("picture_name", TableInfo.Column("picture_name", "TEXT", false, 0, null,
            1))
        _columnsTour.put("purchased", TableInfo.Column("purchased", "INTEGER", true, 0, null, 1))
        _columnsTour.put("zoomlevel", TableInfo.Column("zoomlevel", "INTEGER", true, 0, null, 1))
        _columnsTour.put("isGuided", TableInfo.Column("isGuided", "INTEGER", true, 0, null, 1))
        _columnsTour.put("places", TableInfo.Column("places", "TEXT", false, 0, null, 1))
        // Both sets stay empty, so the table read from disk must also have no foreign keys or
        // indices for the comparison to pass.
        val _foreignKeysTour: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTour: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTour: TableInfo = TableInfo("Tour", _columnsTour, _foreignKeysTour, _indicesTour)
        // Reads the live table's columns, keys and indices from the open connection.
        val _existingTour: TableInfo = read(connection, "Tour")
        if (!_infoTour.equals(_existingTour)) {
          // The message names the table and its model class, then prints the expected TableInfo
          // and the found TableInfo on separate lines so the difference can be compared.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |Tour(de.brarifen.android.tours.model.Tour).
              | Expected:
              |""".trimMargin() + _infoTour + """
              |
              | Found:
              |""".trimMargin() + _existingTour)
        }
        val _columnsPlace: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPlace.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsPlace.put("name", TableInfo.Column("name", "TEXT", false, 0, null, 1))
        _columnsPlace.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, 1))
        _columnsPlace.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, 1))
        _columnsPlace.put("description", TableInfo.Column("description", "TEXT", false, 0, null, 1))
        _columnsPlace.put("description_de", TableInfo.Column("description_de", "TEXT", false, 0,
            null, 1))
        _columnsPlace.put("description_en", TableInfo.Column("description_en", "TEXT", false, 0,
            null, 1))
        _columnsPlace.put("url", TableInfo.Column("url", "TEXT", false, 0, null, 1))
        _columnsPlace.put("icon_name", TableInfo.Column("icon_name", "TEXT", false, 0, null, 1))
        _columnsPlace.put("slug", TableInfo.Column("slug", "TEXT", false, 0, null, 1))
        // As with Tour, Place declares no foreign keys or indices.
        val _foreignKeysPlace: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlace: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlace: TableInfo = TableInfo("Place", _columnsPlace, _foreignKeysPlace,
            _indicesPlace)
        val _existingPlace: TableInfo = read(connection, "Place")
        if (!_infoPlace.equals(_existingPlace)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |Place(de.brarifen.android.tours.model.Place).
              | Expected:
              |""".trimMargin() + _infoPlace + """
              |
              | Found:
              |""".trimMargin() + _existingPlace)
        }
        // Reached only when both tables match, so the result is valid and carries no message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty because neither table has shadow tables or views built on it.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only Tour and Place are tracked for changes.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Tour", "Place")
  }

  public override fun clearAllTables() {
    // Clears the same two tables that the tracker watches; the names must stay in step with
    // createInvalidationTracker.
    super.performClear(false, "Tour", "Place")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out
      Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    // Each DAO reports the converter classes it needs, keyed by its interface class.
    _typeConvertersMap.put(TourDao::class, TourDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PlaceDao::class, PlaceDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    // Returns an empty set because no auto-migration spec is declared.
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    // Returns an empty list, so no migration comes from this method.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reads the lazy value, which creates the DAO on the first call.
   */
  public override fun tourDao(): TourDao = _tourDao.value

  public override fun placeDao(): PlaceDao = _placeDao.value
}
