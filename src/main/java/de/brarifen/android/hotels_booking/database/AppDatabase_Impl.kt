/*
 * Creates, validates and serves the SQLite store for hotels through Room. On a fresh file the open
 * delegate creates BookingHotel and records the identity hash. On an existing file it compares the
 * live table with the expected column set and refuses to open on any mismatch. The invalidation
 * tracker watches BookingHotel so observers learn of writes, and the one DAO is created lazily on
 * first request.
 */
package de.brarifen.android.hotels_booking.database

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
 * Room implementation of AppDatabase, kept by hand in the form Room 2.7 generates. The table is the
 * one BookingHotelDao_Impl reads and writes: hotel_data and its location flattened into columns.
 */
@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Constructed on the first bookingHotelDao() call and then reused, so all callers share one DAO
   * over this database.
   */
  private val _bookingHotelDao: Lazy<BookingHotelDao> = lazy {
    BookingHotelDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 1 and the identity hash. The first hash must be the same string inserted into
    // room_master_table below, since Room compares the stored value with it when opening an
    // existing file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "2ff2b0ba51b387c55078e6dbe3944595", "46b03cd8e777390065a91a6804b74f96") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // hotel_id is the only NOT NULL column and the primary key. The other columns, latitude
        // and longitude included, may be NULL, so code reading them must cope with missing values.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `BookingHotel` (`hotel_id` INTEGER NOT NULL, `hotel_photos` TEXT, `url` TEXT, `name` TEXT, `review_score` REAL, `hotel_description` TEXT, `latitude` REAL, `longitude` REAL, PRIMARY KEY(`hotel_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id 42 means this statement keeps a single hash row, replacing it rather than
        // adding another.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2ff2b0ba51b387c55078e6dbe3944595')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `BookingHotel`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Registers the observed tables on each open so that change notifications reach observers
        // of BookingHotel.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsBookingHotel: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQL type, not-null flag, primary-key position (1 for hotel_id, 0
        // elsewhere), default value and origin. They must mirror the CREATE statement exactly.
        _columnsBookingHotel.put("hotel_id", TableInfo.Column("hotel_id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Nullable TEXT; the false flag matches the absent NOT NULL in the CREATE statement.
        _columnsBookingHotel.put("hotel_photos", TableInfo.Column("hotel_photos", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookingHotel.put("url", TableInfo.Column("url", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBookingHotel.put("name", TableInfo.Column("name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBookingHotel.put("review_score", TableInfo.Column("review_score", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookingHotel.put("hotel_description", TableInfo.Column("hotel_description", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookingHotel.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBookingHotel.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBookingHotel: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBookingHotel: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBookingHotel: TableInfo = TableInfo("BookingHotel", _columnsBookingHotel,
            _foreignKeysBookingHotel, _indicesBookingHotel)
        val _existingBookingHotel: TableInfo = read(connection, "BookingHotel")
        // Any difference in columns, foreign keys or indices fails the open, with both the
        // expected and the found table in the message.
        if (!_infoBookingHotel.equals(_existingBookingHotel)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |BookingHotel(de.brarifen.android.hotels_booking.model.BookingHotel).
              | Expected:
              |""".trimMargin() + _infoBookingHotel + """
              |
              | Found:
              |""".trimMargin() + _existingBookingHotel)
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
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "BookingHotel")
  }

  public override fun clearAllTables() {
    // False tells Room that no foreign keys are involved; the call empties BookingHotel, the only
    // table.
    super.performClear(false, "BookingHotel")
  }

  protected override fun
      getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The DAO's converter list is registered under BookingHotelDao, and the builder must supply a
    // converter for each class it names.
    _typeConvertersMap.put(BookingHotelDao::class, BookingHotelDao_Impl.getRequiredConverters())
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

  public override fun bookingHotelDao(): BookingHotelDao = _bookingHotelDao.value
}
