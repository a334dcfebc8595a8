/*
 * Gives Room the concrete NotificationDatabase: an open delegate that creates, drops and checks
 * the Payload table; an invalidation tracker that tells observers the table changed; and a lazily
 * made PayloadDao_Impl. Room calls the delegate's hooks when the file is created, migrated or
 * opened. The CREATE statement, the expected TableInfo in onValidateSchema and the bind order in
 * PayloadDao_Impl all describe the same table, so a column change must be made in all three.
 */
package de.brarifen.android.base.db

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
 * Room implementation of NotificationDatabase, kept by hand in the form Room 2.7 generates. The
 * table it creates and checks must match the Payload entity column for column.
 */
@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class NotificationDatabase_Impl : NotificationDatabase() {
  /**
   * Created on the first payloadDao() call and reused afterwards. Kotlin's default lazy is
   * synchronized, so concurrent first calls still share one instance.
   */
  private val _payloadDao: Lazy<PayloadDao> = lazy {
    PayloadDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 must equal the @Database version. The first hash is the one createAllTables writes
    // into room_master_table, so both places must carry the same value.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "6799d53d04b68d713ab120c97c1ba229", "31ce20c3d58bf79f824ac4309868b1da") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS makes this harmless on a file that already has the table. AUTOINCREMENT
        // means SQLite never reuses an id, and PayloadDao_Impl relies on it when it turns an id of
        // 0 into NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Payload` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `title` TEXT, `text` TEXT, `lang` TEXT, `delay_if_notifications_disabled` INTEGER NOT NULL, `show_only_when_in_country` INTEGER NOT NULL, `screen` TEXT, `story_url` TEXT, `placeID` INTEGER, `blogpage_id` INTEGER, `blogpost_id` INTEGER, `extra_url` TEXT, `inviter` TEXT, `invitee` TEXT, `skus_bought_by_invitee` TEXT, `image_url` TEXT, `confirmations` INTEGER, `booking_hotel_id` INTEGER, `experience_id` INTEGER)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row however often this runs.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6799d53d04b68d713ab120c97c1ba229')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the entity table is dropped; room_master_table stays and is rewritten by the next
        // createAllTables.
        connection.execSQL("DROP TABLE IF EXISTS `Payload`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts table observation on this connection; without it, flows from createFlow would not
        // run again after inserts.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Room removes its full-text-search sync triggers before migration steps run.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the table the Payload entity expects and compares it with what read() finds in the
      // file. A mismatch fails the open and reports both descriptions.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsPayload: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQL type, NOT NULL flag, primary-key position, default and origin.
        // For example, id is INTEGER, not null, and first key column; every other column has
        // position 0.
        _columnsPayload.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("type", TableInfo.Column("type", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("title", TableInfo.Column("title", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("text", TableInfo.Column("text", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("lang", TableInfo.Column("lang", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The two boolean fields are INTEGER NOT NULL holding 0 or 1. Every other column allows
        // NULL, matching the nullable types bound in PayloadDao_Impl.
        _columnsPayload.put("delay_if_notifications_disabled", TableInfo.Column("delay_if_notifications_disabled", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("show_only_when_in_country", TableInfo.Column("show_only_when_in_country", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("screen", TableInfo.Column("screen", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("story_url", TableInfo.Column("story_url", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("placeID", TableInfo.Column("placeID", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("blogpage_id", TableInfo.Column("blogpage_id", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("blogpost_id", TableInfo.Column("blogpost_id", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("extra_url", TableInfo.Column("extra_url", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("inviter", TableInfo.Column("inviter", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("invitee", TableInfo.Column("invitee", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // TEXT because Converters stores the SKU list as JSON.
        _columnsPayload.put("skus_bought_by_invitee", TableInfo.Column("skus_bought_by_invitee", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("image_url", TableInfo.Column("image_url", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("confirmations", TableInfo.Column("confirmations", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("booking_hotel_id", TableInfo.Column("booking_hotel_id", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayload.put("experience_id", TableInfo.Column("experience_id", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys and no indices; adding either to the entity means adding it here too, or
        // validation fails.
        val _foreignKeysPayload: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPayload: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPayload: TableInfo = TableInfo("Payload", _columnsPayload, _foreignKeysPayload,
            _indicesPayload)
        val _existingPayload: TableInfo = read(connection, "Payload")
        // Compares columns, foreign keys and indices. For example, a column the entity has but the
        // file lacks makes this false, and the open fails with the Expected/Found text.
        if (!_infoPayload.equals(_existingPayload)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |Payload(de.brarifen.android.base.model.Payload).
              | Expected:
              |""".trimMargin() + _infoPayload + """
              |
              | Found:
              |""".trimMargin() + _existingPayload)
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
    // No shadow or view tables. "Payload" is the only observed table, the same name
    // PayloadDao_Impl passes to createFlow.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Payload")
  }

  public override fun clearAllTables() {
    // Deletes every row of Payload; false because the table has no foreign keys.
    super.performClear(false, "Payload")
  }

  protected override fun
      getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // PayloadDao_Impl creates its own Converters, so its list of converters Room must supply is
    // empty.
    _typeConvertersMap.put(PayloadDao::class, PayloadDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // Version 1 has no auto-migration specs and no auto-migrations.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the single lazily created DAO.
   */
  public override fun payloadDao(): PayloadDao = _payloadDao.value
}
