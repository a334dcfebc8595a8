/*
 * Implements GasStationDao against a RoomDatabase. Two insert adapters bind a GasStation's seven
 * fields into INSERT statements that differ only in how they handle conflicts. Each read prepares
 * its SQL on a connection, maps every row back into a GasStation and closes the statement in
 * finally. Plain reads and inserts go through performBlocking or performSuspending. The LiveData
 * reads are built by the invalidation tracker on the gasstation table, so their lambda runs again
 * after writes to that table. Only the two price columns are ever bound as NULL; they are stored
 * as doubles and read back as floats.
 */
package de.brarifen.android.gasvaktin.database

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import de.brarifen.android.gasvaktin.model.GasStation

import kotlin.reflect.KClass

/**
 * The constructor's database is kept in the same-named field, and both insert adapters are created
 * once in init.
 */
@Suppress("unchecked_cast")
public class GasStationDao_Impl(
  __db: RoomDatabase,
) : GasStationDao {
  /**
   * Every insert and query in this class runs against this database, either through
   * performBlocking or performSuspending, or through its invalidation tracker.
   */
  private val __db: RoomDatabase

  /**
   * Used only by insert. INSERT OR ABORT makes a row that breaks a uniqueness constraint fail the
   * statement instead of overwriting the existing row.
   */
  private val __insertAdapterOfGasStation: EntityInsertAdapter<GasStation>

  /**
   * Used only by insertAll. INSERT OR REPLACE removes any conflicting row and writes the new one
   * in its place.
   */
  private val __insertAdapterOfGasStationReplace: EntityInsertAdapter<GasStation>
  /**
   * In both adapters, the column order in createQuery must match the parameter indexes used in
   * bind.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfGasStation = object : EntityInsertAdapter<GasStation>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `GasStation` (`id`,`name`,`bensin95`,`company`,`diesel`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?)"

      // Parameter indexes start at 1: 1 id, 2 name, 3 bensin95, 4 company, 5 diesel, 6 latitude, 7
      // longitude.
      protected override fun bind(statement: SQLiteStatement, entity: GasStation) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        // A null price is bound as SQL NULL. Otherwise the Float is widened to Double for
        // bindDouble, so 1.5f is stored as exactly 1.5 and 249.9f as the double nearest that
        // float.
        val bensin95: Float? = entity.bensin95
        if (bensin95 == null) {
          statement.bindNull(3)
        } else {
          statement.bindDouble(3, bensin95.toDouble())
        }
        statement.bindText(4, entity.company)
        val diesel: Float? = entity.diesel
        if (diesel == null) {
          statement.bindNull(5)
        } else {
          statement.bindDouble(5, diesel.toDouble())
        }
        // Latitude and longitude are non-null Doubles, so they are bound without a null check.
        statement.bindDouble(6, entity.latitude)
        statement.bindDouble(7, entity.longitude)
      }
    }
    // The binding here is identical to the adapter above, so any column change has to be made in
    // both adapters.
    this.__insertAdapterOfGasStationReplace = object : EntityInsertAdapter<GasStation>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `GasStation` (`id`,`name`,`bensin95`,`company`,`diesel`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GasStation) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        val bensin95: Float? = entity.bensin95
        if (bensin95 == null) {
          statement.bindNull(3)
        } else {
          statement.bindDouble(3, bensin95.toDouble())
        }
        statement.bindText(4, entity.company)
        val diesel: Float? = entity.diesel
        if (diesel == null) {
          statement.bindNull(5)
        } else {
          statement.bindDouble(5, diesel.toDouble())
        }
        statement.bindDouble(6, entity.latitude)
        statement.bindDouble(7, entity.longitude)
      }
    }
  }

  /**
   * Suspends while the row is written on a connection that is not read-only and inside a
   * transaction. A conflicting row makes the ABORT statement fail, and the error reaches the
   * caller.
   */
  public override suspend fun insert(gasStation: GasStation?): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGasStation.insert(_connection, gasStation)
  }

  /**
   * Blocks the calling thread while every element of hotels is written in one transaction, so a
   * failure part-way does not leave half the batch behind. An empty list writes nothing.
   */
  public override fun insertAll(hotels: List<GasStation>) {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfGasStationReplace.insert(_connection, hotels)
    }
  }

  /**
   * The tracker runs this lambda again after writes to gasstation and emits the new count; false
   * means the lambda does not run inside a transaction.
   */
  public override fun count(): LiveData<Int?> {
    val _sql: String = "SELECT COUNT(*) FROM gasstation"
    return __db.invalidationTracker.createLiveData(arrayOf("gasstation"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            // The count is read as a Long and narrowed to Int, so 12 rows give 12.
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading or mapping a row throws.
        _stmt.close()
      }
    }
  }

  /**
   * A read-only, non-transactional query that blocks the caller and returns a new list, which is
   * empty when the table has no rows.
   */
  public override fun getAll(): List<GasStation> {
    val _sql: String = "SELECT * FROM gasStation"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up by name once, before the loop, so the mapping does not
        // depend on the order of the columns that SELECT * returns. A missing column throws here.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBensin95: Int = getColumnIndexOrThrow(_stmt, "bensin95")
        val _columnIndexOfCompany: Int = getColumnIndexOrThrow(_stmt, "company")
        val _columnIndexOfDiesel: Int = getColumnIndexOrThrow(_stmt, "diesel")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _result: MutableList<GasStation> = mutableListOf()
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: GasStation
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBensin95: Float?
          if (_stmt.isNull(_columnIndexOfBensin95)) {
            _tmpBensin95 = null
          } else {
            _tmpBensin95 = _stmt.getDouble(_columnIndexOfBensin95).toFloat()
          }
          val _tmpCompany: String
          _tmpCompany = _stmt.getText(_columnIndexOfCompany)
          val _tmpDiesel: Float?
          if (_stmt.isNull(_columnIndexOfDiesel)) {
            _tmpDiesel = null
          } else {
            _tmpDiesel = _stmt.getDouble(_columnIndexOfDiesel).toFloat()
          }
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          // The arguments must stay in GasStation's constructor order: id, name, bensin95,
          // company, diesel, latitude, longitude.
          _item = GasStation(_tmpId,_tmpName,_tmpBensin95,_tmpCompany,_tmpDiesel,_tmpLatitude,_tmpLongitude)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the station with this id, or null when no row matches. Because it is refreshed after
   * writes to the table, removing that row changes the value to null.
   */
  public override fun getLiveData(id: Long): LiveData<GasStation?> {
    val _sql: String = "SELECT * FROM gasstation WHERE id = ?"
    return __db.invalidationTracker.createLiveData(arrayOf("gasstation"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The query's single ? is parameter 1.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBensin95: Int = getColumnIndexOrThrow(_stmt, "bensin95")
        val _columnIndexOfCompany: Int = getColumnIndexOrThrow(_stmt, "company")
        val _columnIndexOfDiesel: Int = getColumnIndexOrThrow(_stmt, "diesel")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _result: GasStation?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBensin95: Float?
          if (_stmt.isNull(_columnIndexOfBensin95)) {
            _tmpBensin95 = null
          } else {
            _tmpBensin95 = _stmt.getDouble(_columnIndexOfBensin95).toFloat()
          }
          val _tmpCompany: String
          _tmpCompany = _stmt.getText(_columnIndexOfCompany)
          val _tmpDiesel: Float?
          if (_stmt.isNull(_columnIndexOfDiesel)) {
            _tmpDiesel = null
          } else {
            _tmpDiesel = _stmt.getDouble(_columnIndexOfDiesel).toFloat()
          }
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          _result = GasStation(_tmpId,_tmpName,_tmpBensin95,_tmpCompany,_tmpDiesel,_tmpLatitude,_tmpLongitude)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs once as a blocking, read-only query with one placeholder per id. For example, ids [3, 7,
   * 9] builds IN (?,?,?) and binds 3, 7 and 9 to parameters 1 to 3.
   */
  public override fun getLiveData(ids: LongArray?): List<GasStation> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM gasstation WHERE id IN (")
    // A null array still binds a single NULL placeholder
    val _inputSize: Int = if (ids == null) 1 else ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The values bound here must equal the placeholders appended above, one NULL or one per
        // id. Comparing with NULL in IN matches no row, so a null array gives an empty list.
        if (ids == null) {
          _stmt.bindNull(_argIndex)
        } else {
          // _argIndex grows after each bind, so the nth id goes to placeholder n.
          for (_item: Long in ids) {
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
          }
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBensin95: Int = getColumnIndexOrThrow(_stmt, "bensin95")
        val _columnIndexOfCompany: Int = getColumnIndexOrThrow(_stmt, "company")
        val _columnIndexOfDiesel: Int = getColumnIndexOrThrow(_stmt, "diesel")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _result: MutableList<GasStation> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: GasStation
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBensin95: Float?
          if (_stmt.isNull(_columnIndexOfBensin95)) {
            _tmpBensin95 = null
          } else {
            _tmpBensin95 = _stmt.getDouble(_columnIndexOfBensin95).toFloat()
          }
          val _tmpCompany: String
          _tmpCompany = _stmt.getText(_columnIndexOfCompany)
          val _tmpDiesel: Float?
          if (_stmt.isNull(_columnIndexOfDiesel)) {
            _tmpDiesel = null
          } else {
            _tmpDiesel = _stmt.getDouble(_columnIndexOfDiesel).toFloat()
          }
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          _item_1 = GasStation(_tmpId,_tmpName,_tmpBensin95,_tmpCompany,_tmpDiesel,_tmpLatitude,_tmpLongitude)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Maps rows like getAll, but the list is rebuilt and emitted again after writes to gasstation.
   * Each element is a non-null station even though the list type allows null.
   */
  public override fun getAllLiveData(): LiveData<List<GasStation?>?> {
    val _sql: String = "SELECT * FROM gasstation"
    return __db.invalidationTracker.createLiveData(arrayOf("gasstation"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBensin95: Int = getColumnIndexOrThrow(_stmt, "bensin95")
        val _columnIndexOfCompany: Int = getColumnIndexOrThrow(_stmt, "company")
        val _columnIndexOfDiesel: Int = getColumnIndexOrThrow(_stmt, "diesel")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _result: MutableList<GasStation?> = mutableListOf()
        while (_stmt.step()) {
          val _item: GasStation?
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBensin95: Float?
          if (_stmt.isNull(_columnIndexOfBensin95)) {
            _tmpBensin95 = null
          } else {
            _tmpBensin95 = _stmt.getDouble(_columnIndexOfBensin95).toFloat()
          }
          val _tmpCompany: String
          _tmpCompany = _stmt.getText(_columnIndexOfCompany)
          val _tmpDiesel: Float?
          if (_stmt.isNull(_columnIndexOfDiesel)) {
            _tmpDiesel = null
          } else {
            _tmpDiesel = _stmt.getDouble(_columnIndexOfDiesel).toFloat()
          }
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          _item = GasStation(_tmpId,_tmpName,_tmpBensin95,_tmpCompany,_tmpDiesel,_tmpLatitude,_tmpLongitude)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the type converters this DAO needs, and there are none: each column maps directly to a
   * Long, String, Float or Double.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
