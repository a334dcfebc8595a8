/*
 * Implements AppDatabase for Room. Its open delegate creates the LundiQnA table on a fresh
 * database, checks on every open that the existing table matches the expected columns, and hooks
 * the invalidation tracker into the connection. The tracker watches LundiQnA so that changes can
 * be reported. The DAO implementation is created on the first call to lundiQnADao and reused after
 * that. No type converters, auto-migrations or migration specs are declared, so those collections
 * stay empty.
 */
package de.brarifen.android.lundi.model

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

@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Lazy, so the DAO is built once on first use and stays bound to this database.
   */
  private val _lundiQnADao: Lazy<LundiQnADao> = lazy {
    LundiQnADao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version 1 must match the @Database version; the two hash strings identify the schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "ec6daae8a999b8225f2c09657c7ae8fd", "ff03e452c7f03b4ddd5962b808576b8a") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `LundiQnA` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `question` TEXT NOT NULL, `answer` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the schema identity under the fixed row id 42 so a later open can compare it with
        // the expected identity.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ec6daae8a999b8225f2c09657c7ae8fd')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `LundiQnA`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open so the invalidation tracker is set up on this connection before
        // queries report changes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes full-text search sync triggers before any migration runs.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsLundiQnA: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, not-null flag, primary key position, default value
        // and origin; only id has position 1, which marks it as the primary key.
        _columnsLundiQnA.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLundiQnA.put("question", TableInfo.Column("question", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLundiQnA.put("answer", TableInfo.Column("answer", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLundiQnA: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLundiQnA: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLundiQnA: TableInfo = TableInfo("LundiQnA", _columnsLundiQnA, _foreignKeysLundiQnA,
            _indicesLundiQnA)
        val _existingLundiQnA: TableInfo = read(connection, "LundiQnA")
        // Any difference in columns, foreign keys or indices fails validation, for example a
        // question column that allows null. The result carries a message listing the expected and
        // found table.
        if (!_infoLundiQnA.equals(_existingLundiQnA)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |LundiQnA(de.brarifen.android.lundi.model.LundiQnA).
              | Expected:
              |""".trimMargin() + _infoLundiQnA + """
              |
              | Found:
              |""".trimMargin() + _existingLundiQnA)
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
    // Only the LundiQnA table is tracked; there are no shadow or view tables.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "LundiQnA")
  }

  public override fun clearAllTables() {
    // Empties the LundiQnA table through the base class; the table itself remains.
    super.performClear(false, "LundiQnA")
  }

  protected override fun
      getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The DAO needs no converters, so it maps to an empty list.
    _typeConvertersMap.put(LundiQnADao::class, LundiQnADao_Impl.getRequiredConverters())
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

  public override fun lundiQnADao(): LundiQnADao = _lundiQnADao.value
}
