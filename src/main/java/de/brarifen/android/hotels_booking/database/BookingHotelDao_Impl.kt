/*
 * Stores BookingHotel objects in the bookinghotel table and reads them back, using SQL statements
 * run over the RoomDatabase connection API. Every write goes through one insert adapter, which
 * flattens the nested hotel_data and its location into eight columns with INSERT OR REPLACE. Every
 * read prepares a statement, looks up column indices by name, steps through the rows, rebuilds the
 * nested objects and closes the statement in a finally block. The plain methods run their query on
 * the calling thread through performBlocking. The LiveData variants register the bookinghotel
 * table with the invalidation tracker, so the query runs again after that table changes. The photo
 * list is turned into text and back through Converters on both sides.
 */
package de.brarifen.android.hotels_booking.database

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.hotels_booking.model.BookingHotelData
import de.brarifen.android.hotels_booking.model.HotelPhoto
import de.brarifen.android.hotels_booking.model.LocationObject

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class BookingHotelDao_Impl(
  private val __db: RoomDatabase,
) : BookingHotelDao {
  /**
   * Built once in init and reused by every insertAll call, so the SQL text and the binding logic
   * live in one place for all writes.
   */
  private val __insertAdapterOfBookingHotel: EntityInsertAdapter<BookingHotel>

  init {
    this.__insertAdapterOfBookingHotel = object : EntityInsertAdapter<BookingHotel>() {
      // On a clash with a uniqueness constraint, SQLite's OR REPLACE deletes the old row and
      // inserts the new one instead of raising an error. Inserting an existing key again therefore
      // keeps the later values.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `BookingHotel` (`hotel_id`,`hotel_photos`,`url`,`name`,`review_score`,`hotel_description`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?,?)"

      // Placeholder positions 1 to 8 must match the column order in createQuery: id 1, photos 2,
      // url 3, name 4, review_score 5, description 6, latitude 7, longitude 8. Reordering one
      // without the other silently stores values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: BookingHotel) {
        // hotel_id is a non-null long and is bound on every path, so even a hotel with no data
        // still gets a row keyed by its id.
        statement.bindLong(1, entity.hotel_id)
        val _tmpHotel_data: BookingHotelData? = entity.hotel_data
        if (_tmpHotel_data != null) {
          // The photo list is serialized to a single text column by Converters; if the converter
          // returns null, the column is stored as NULL.
          val _tmpHotel_photos: String? = Converters.fromHotelPhotos(_tmpHotel_data.hotel_photos)
          if (_tmpHotel_photos == null) {
            statement.bindNull(2)
          } else {
            statement.bindText(2, _tmpHotel_photos)
          }
          val _tmpUrl: String? = _tmpHotel_data.url
          if (_tmpUrl == null) {
            statement.bindNull(3)
          } else {
            statement.bindText(3, _tmpUrl)
          }
          val _tmpName: String? = _tmpHotel_data.name
          if (_tmpName == null) {
            statement.bindNull(4)
          } else {
            statement.bindText(4, _tmpName)
          }
          // review_score is a Float in the model and is widened to Double for binding. For
          // example, 8.7f is stored as 8.699999809265137, and narrowing it back on read gives 8.7f
          // again.
          statement.bindDouble(5, _tmpHotel_data.review_score.toDouble())
          val _tmpHotel_description: String? = _tmpHotel_data.hotel_description
          if (_tmpHotel_description == null) {
            statement.bindNull(6)
          } else {
            statement.bindText(6, _tmpHotel_description)
          }
          // A missing location writes NULL to both coordinate columns. A present location with one
          // null coordinate writes NULL only to that column.
          val _tmpLocation: LocationObject? = _tmpHotel_data.location
          if (_tmpLocation != null) {
            val _tmpLatitude: Double? = _tmpLocation.latitude
            if (_tmpLatitude == null) {
              statement.bindNull(7)
            } else {
              statement.bindDouble(7, _tmpLatitude)
            }
            val _tmpLongitude: Double? = _tmpLocation.longitude
            if (_tmpLongitude == null) {
              statement.bindNull(8)
            } else {
              statement.bindDouble(8, _tmpLongitude)
            }
          } else {
            statement.bindNull(7)
            statement.bindNull(8)
          }
        } else {
          // With no hotel_data, all seven data columns are NULL, including review_score. The
          // readers treat exactly this all-NULL pattern as a null hotel_data. Because review_score
          // is always bound when hotel_data exists, a stored hotel_data can never look all-NULL.
          statement.bindNull(2)
          statement.bindNull(3)
          statement.bindNull(4)
          statement.bindNull(5)
          statement.bindNull(6)
          statement.bindNull(7)
          statement.bindNull(8)
        }
      }
    }
  }

  /**
   * performBlocking runs this as a write (read-only false) inside a transaction (true). The whole
   * list is inserted on the calling thread as one unit rather than one commit per hotel.
   */
  public override fun insertAll(hotels: List<BookingHotel>?): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfBookingHotel.insert(_connection, hotels)
  }

  /**
   * Returns a LiveData whose query runs when it is observed and runs again whenever the
   * invalidation tracker reports a change to bookinghotel. The false argument means the query is
   * not wrapped in a transaction.
   */
  public override fun count(): LiveData<Int?> {
    val _sql: String = "SELECT COUNT(*) FROM bookinghotel"
    return __db.invalidationTracker.createLiveData(arrayOf("bookinghotel"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) returns one row, so the null branches apply only if no row or a NULL value
        // comes back. Three stored hotels read as the long 3 and are emitted as Int 3.
        val _result: Int? = if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _tmp
        } else {
          null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Read-only and without a transaction, on the calling thread; an empty table yields an empty
   * list, not null.
   */
  public override fun getAll(): List<BookingHotel> {
    val _sql: String = "SELECT * FROM bookinghotel"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are resolved by name once before the loop. A renamed or missing column throws
        // here instead of reading the wrong position for every row.
        val _columnIndexOfHotelId: Int = getColumnIndexOrThrow(_stmt, "hotel_id")
        val _columnIndexOfHotelPhotos: Int = getColumnIndexOrThrow(_stmt, "hotel_photos")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfReviewScore: Int = getColumnIndexOrThrow(_stmt, "review_score")
        val _columnIndexOfHotelDescription: Int = getColumnIndexOrThrow(_stmt, "hotel_description")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _result: MutableList<BookingHotel> = mutableListOf()
        while (_stmt.step()) {
          val _item: BookingHotel
          val _tmpHotel_data: BookingHotelData?
          if (!(_stmt.isNull(_columnIndexOfHotelPhotos) && _stmt.isNull(_columnIndexOfUrl) && _stmt.isNull(_columnIndexOfName) && _stmt.isNull(_columnIndexOfReviewScore) && _stmt.isNull(_columnIndexOfHotelDescription) && _stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfLongitude))) {
            val _tmpHotel_photos: List<HotelPhoto>? = Converters.toHotelPhotos(if (_stmt.isNull(_columnIndexOfHotelPhotos)) null else _stmt.getText(_columnIndexOfHotelPhotos))
            val _tmpUrl: String?
            if (_stmt.isNull(_columnIndexOfUrl)) {
              _tmpUrl = null
            } else {
              _tmpUrl = _stmt.getText(_columnIndexOfUrl)
            }
            val _tmpName: String?
            if (_stmt.isNull(_columnIndexOfName)) {
              _tmpName = null
            } else {
              _tmpName = _stmt.getText(_columnIndexOfName)
            }
            val _tmpReview_score: Float
            // Read as a double and narrowed to Float, matching the widening done in bind.
            _tmpReview_score = _stmt.getDouble(_columnIndexOfReviewScore).toFloat()
            val _tmpHotel_description: String?
            if (_stmt.isNull(_columnIndexOfHotelDescription)) {
              _tmpHotel_description = null
            } else {
              _tmpHotel_description = _stmt.getText(_columnIndexOfHotelDescription)
            }
            val _tmpLocation: LocationObject?
            if (_stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfLongitude)) {
              _tmpLocation = null
            } else {
              _tmpLocation = LocationObject()
              if (_stmt.isNull(_columnIndexOfLatitude)) {
                _tmpLocation.latitude = null
              } else {
                _tmpLocation.latitude = _stmt.getDouble(_columnIndexOfLatitude)
              }
              if (_stmt.isNull(_columnIndexOfLongitude)) {
                _tmpLocation.longitude = null
              } else {
                _tmpLocation.longitude = _stmt.getDouble(_columnIndexOfLongitude)
              }
            }
            // Constructor arguments are in a different order from the columns: location comes
            // first, then photos, url, name, score and description.
            _tmpHotel_data = BookingHotelData(_tmpLocation, _tmpHotel_photos, _tmpUrl, _tmpName, _tmpReview_score, _tmpHotel_description)
          } else {
            _tmpHotel_data = null
          }
          // The row object is built with the no-argument constructor and filled through its
          // properties. Each step produces a new BookingHotel added in the order the rows are
          // returned.
          _item = BookingHotel()
          _item.hotel_id = _stmt.getLong(_columnIndexOfHotelId)
          _item.hotel_data = _tmpHotel_data
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds each row the same way getAll does, but runs when observed and again after each change
   * to bookinghotel. Every run emits a new list, not an updated one.
   */
  public override fun getAllLiveData(): LiveData<List<BookingHotel>> {
    val _sql: String = "SELECT * FROM bookinghotel"
    return __db.invalidationTracker.createLiveData(arrayOf("bookinghotel"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfHotelId: Int = getColumnIndexOrThrow(_stmt, "hotel_id")
        val _columnIndexOfHotelPhotos: Int = getColumnIndexOrThrow(_stmt, "hotel_photos")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfReviewScore: Int = getColumnIndexOrThrow(_stmt, "review_score")
        val _columnIndexOfHotelDescription: Int = getColumnIndexOrThrow(_stmt, "hotel_description")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _result: MutableList<BookingHotel> = mutableListOf()
        // With no ORDER BY, rows arrive in the order SQLite scans them; callers should not rely on
        // insertion order.
        while (_stmt.step()) {
          val _item: BookingHotel
          val _tmpHotel_data: BookingHotelData?
          if (!(_stmt.isNull(_columnIndexOfHotelPhotos) && _stmt.isNull(_columnIndexOfUrl) && _stmt.isNull(_columnIndexOfName) && _stmt.isNull(_columnIndexOfReviewScore) && _stmt.isNull(_columnIndexOfHotelDescription) && _stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfLongitude))) {
            val _tmpHotel_photos: List<HotelPhoto>? = Converters.toHotelPhotos(if (_stmt.isNull(_columnIndexOfHotelPhotos)) null else _stmt.getText(_columnIndexOfHotelPhotos))
            val _tmpUrl: String?
            if (_stmt.isNull(_columnIndexOfUrl)) {
              _tmpUrl = null
            } else {
              _tmpUrl = _stmt.getText(_columnIndexOfUrl)
            }
            val _tmpName: String?
            if (_stmt.isNull(_columnIndexOfName)) {
              _tmpName = null
            } else {
              _tmpName = _stmt.getText(_columnIndexOfName)
            }
            val _tmpReview_score: Float
            _tmpReview_score = _stmt.getDouble(_columnIndexOfReviewScore).toFloat()
            val _tmpHotel_description: String?
            if (_stmt.isNull(_columnIndexOfHotelDescription)) {
              _tmpHotel_description = null
            } else {
              _tmpHotel_description = _stmt.getText(_columnIndexOfHotelDescription)
            }
            val _tmpLocation: LocationObject?
            if (_stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfLongitude)) {
              _tmpLocation = null
            } else {
              _tmpLocation = LocationObject()
              if (_stmt.isNull(_columnIndexOfLatitude)) {
                _tmpLocation.latitude = null
              } else {
                _tmpLocation.latitude = _stmt.getDouble(_columnIndexOfLatitude)
              }
              if (_stmt.isNull(_columnIndexOfLongitude)) {
                _tmpLocation.longitude = null
              } else {
                _tmpLocation.longitude = _stmt.getDouble(_columnIndexOfLongitude)
              }
            }
            _tmpHotel_data = BookingHotelData(_tmpLocation, _tmpHotel_photos, _tmpUrl, _tmpName, _tmpReview_score, _tmpHotel_description)
          } else {
            _tmpHotel_data = null
          }
          _item = BookingHotel()
          _item.hotel_id = _stmt.getLong(_columnIndexOfHotelId)
          _item.hotel_data = _tmpHotel_data
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL is rebuilt on every call because the number of placeholders follows the array size;
   * three ids give "IN (?,?,?)". A null array gets one placeholder bound to NULL. Since hotel_id
   * IN (NULL) is never true in SQL, that case returns no rows.
   */
  public override fun loadAllByIds(ids: LongArray?): List<BookingHotel> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM bookinghotel WHERE hotel_id IN (")
    val _inputSize: Int = if (ids == null) 1 else ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // SQLite bind positions start at 1. The index moves on once per id, so the nth id fills the
      // nth placeholder.
      var _argIndex: Int = 1
      try {
        if (ids == null) {
          _stmt.bindNull(_argIndex)
        } else {
          // A duplicate id matches its row only once, so the result has no repeated hotels. Its
          // order follows SQLite's scan, not the order of ids.
          for (_item: Long in ids) {
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
          }
        }
        val _columnIndexOfHotelId: Int = getColumnIndexOrThrow(_stmt, "hotel_id")
        val _columnIndexOfHotelPhotos: Int = getColumnIndexOrThrow(_stmt, "hotel_photos")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfReviewScore: Int = getColumnIndexOrThrow(_stmt, "review_score")
        val _columnIndexOfHotelDescription: Int = getColumnIndexOrThrow(_stmt, "hotel_description")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _result: MutableList<BookingHotel> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: BookingHotel
          val _tmpHotel_data: BookingHotelData?
          if (!(_stmt.isNull(_columnIndexOfHotelPhotos) && _stmt.isNull(_columnIndexOfUrl) && _stmt.isNull(_columnIndexOfName) && _stmt.isNull(_columnIndexOfReviewScore) && _stmt.isNull(_columnIndexOfHotelDescription) && _stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfLongitude))) {
            val _tmpHotel_photos: List<HotelPhoto>? = Converters.toHotelPhotos(if (_stmt.isNull(_columnIndexOfHotelPhotos)) null else _stmt.getText(_columnIndexOfHotelPhotos))
            val _tmpUrl: String?
            if (_stmt.isNull(_columnIndexOfUrl)) {
              _tmpUrl = null
            } else {
              _tmpUrl = _stmt.getText(_columnIndexOfUrl)
            }
            val _tmpName: String?
            if (_stmt.isNull(_columnIndexOfName)) {
              _tmpName = null
            } else {
              _tmpName = _stmt.getText(_columnIndexOfName)
            }
            val _tmpReview_score: Float
            _tmpReview_score = _stmt.getDouble(_columnIndexOfReviewScore).toFloat()
            val _tmpHotel_description: String?
            if (_stmt.isNull(_columnIndexOfHotelDescription)) {
              _tmpHotel_description = null
            } else {
              _tmpHotel_description = _stmt.getText(_columnIndexOfHotelDescription)
            }
            val _tmpLocation: LocationObject?
            if (_stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfLongitude)) {
              _tmpLocation = null
            } else {
              _tmpLocation = LocationObject()
              if (_stmt.isNull(_columnIndexOfLatitude)) {
                _tmpLocation.latitude = null
              } else {
                _tmpLocation.latitude = _stmt.getDouble(_columnIndexOfLatitude)
              }
              if (_stmt.isNull(_columnIndexOfLongitude)) {
                _tmpLocation.longitude = null
              } else {
                _tmpLocation.longitude = _stmt.getDouble(_columnIndexOfLongitude)
              }
            }
            _tmpHotel_data = BookingHotelData(_tmpLocation, _tmpHotel_photos, _tmpUrl, _tmpName, _tmpReview_score, _tmpHotel_description)
          } else {
            _tmpHotel_data = null
          }
          _item_1 = BookingHotel()
          _item_1.hotel_id = _stmt.getLong(_columnIndexOfHotelId)
          _item_1.hotel_data = _tmpHotel_data
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL and its placeholder count are fixed when this method is called. The lambda keeps a
   * reference to the ids array and binds it again on every re-run. Changing the array's contents
   * later changes which ids later emissions match, but resizing cannot add placeholders.
   */
  public override fun loadAllByIdsLiveData(ids: LongArray?): LiveData<List<BookingHotel>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM bookinghotel WHERE hotel_id IN (")
    val _inputSize: Int = if (ids == null) 1 else ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return __db.invalidationTracker.createLiveData(arrayOf("bookinghotel"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        if (ids == null) {
          // When ids is null, the single placeholder is bound to NULL, so every emission is an
          // empty list.
          _stmt.bindNull(_argIndex)
        } else {
          for (_item: Long in ids) {
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
          }
        }
        val _columnIndexOfHotelId: Int = getColumnIndexOrThrow(_stmt, "hotel_id")
        val _columnIndexOfHotelPhotos: Int = getColumnIndexOrThrow(_stmt, "hotel_photos")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfReviewScore: Int = getColumnIndexOrThrow(_stmt, "review_score")
        val _columnIndexOfHotelDescription: Int = getColumnIndexOrThrow(_stmt, "hotel_description")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _result: MutableList<BookingHotel> = mutableListOf()
        // Every re-run after a table change repeats the full read and mapping of all matching
        // rows.
        while (_stmt.step()) {
          val _item_1: BookingHotel
          val _tmpHotel_data: BookingHotelData?
          if (!(_stmt.isNull(_columnIndexOfHotelPhotos) && _stmt.isNull(_columnIndexOfUrl) && _stmt.isNull(_columnIndexOfName) && _stmt.isNull(_columnIndexOfReviewScore) && _stmt.isNull(_columnIndexOfHotelDescription) && _stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfLongitude))) {
            val _tmpHotel_photos: List<HotelPhoto>? = Converters.toHotelPhotos(if (_stmt.isNull(_columnIndexOfHotelPhotos)) null else _stmt.getText(_columnIndexOfHotelPhotos))
            val _tmpUrl: String?
            if (_stmt.isNull(_columnIndexOfUrl)) {
              _tmpUrl = null
            } else {
              _tmpUrl = _stmt.getText(_columnIndexOfUrl)
            }
            val _tmpName: String?
            if (_stmt.isNull(_columnIndexOfName)) {
              _tmpName = null
            } else {
              _tmpName = _stmt.getText(_columnIndexOfName)
            }
            val _tmpReview_score: Float
            _tmpReview_score = _stmt.getDouble(_columnIndexOfReviewScore).toFloat()
            val _tmpHotel_description: String?
            if (_stmt.isNull(_columnIndexOfHotelDescription)) {
              _tmpHotel_description = null
            } else {
              _tmpHotel_description = _stmt.getText(_columnIndexOfHotelDescription)
            }
            val _tmpLocation: LocationObject?
            if (_stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfLongitude)) {
              _tmpLocation = null
            } else {
              _tmpLocation = LocationObject()
              if (_stmt.isNull(_columnIndexOfLatitude)) {
                _tmpLocation.latitude = null
              } else {
                _tmpLocation.latitude = _stmt.getDouble(_columnIndexOfLatitude)
              }
              if (_stmt.isNull(_columnIndexOfLongitude)) {
                _tmpLocation.longitude = null
              } else {
                _tmpLocation.longitude = _stmt.getDouble(_columnIndexOfLongitude)
              }
            }
            _tmpHotel_data = BookingHotelData(_tmpLocation, _tmpHotel_photos, _tmpUrl, _tmpName, _tmpReview_score, _tmpHotel_description)
          } else {
            _tmpHotel_data = null
          }
          _item_1 = BookingHotel()
          _item_1.hotel_id = _stmt.getLong(_columnIndexOfHotelId)
          _item_1.hotel_data = _tmpHotel_data
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports no converter classes to be supplied from outside; Converters is called directly by
     * name in this class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
