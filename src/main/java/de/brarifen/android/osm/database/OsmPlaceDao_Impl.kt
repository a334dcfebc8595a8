/*
 * Stores and reads `OsmPlace` rows in the `osmplace` table of a `RoomDatabase`. Each row holds an
 * id, coordinates, an `osmType` text and a tag map; the tag map goes through `Converters`, turned
 * into text on insert and parsed back on every read. Plain methods run their SQL at once through
 * `performBlocking`. The `LiveData` methods give the same queries to the invalidation tracker,
 * which runs them again whenever `osmplace` changes, including after `insertAll`. Every query
 * prepares its own statement and closes it in `finally`, so nothing stays open between calls.
 */
package de.brarifen.android.osm.database

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import de.brarifen.android.osm.model.OsmPlace
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class OsmPlaceDao_Impl(
  __db: RoomDatabase,
) : OsmPlaceDao {
  private val __db: RoomDatabase

  /**
   * One instance serves both the insert adapter and every read, so text written by `mapToString`
   * is always read back by the matching `fromString`.
   */
  private val __converters: Converters = Converters()

  private val __insertAdapterOfOsmPlace: EntityInsertAdapter<OsmPlace>
  init {
    this.__db = __db
    this.__insertAdapterOfOsmPlace = object : EntityInsertAdapter<OsmPlace>() {
      // `OR REPLACE` makes a row that breaks a uniqueness constraint delete the stored row and
      // take its place, so the whole batch is not aborted. Inserting a place again therefore
      // overwrites it.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `OsmPlace` (`id`,`lat`,`lon`,`osmType`,`tags`) VALUES (?,?,?,?,?)"

      // Placeholders are 1-based and follow the column list above: id=1, lat=2, lon=3, osmType=4,
      // tags=5.
      protected override fun bind(statement: SQLiteStatement, entity: OsmPlace) {
        statement.bindLong(1, entity.id)
        statement.bindDouble(2, entity.lat)
        statement.bindDouble(3, entity.lon)
        statement.bindText(4, entity.osmType)
        // Tags are stored as a single text column, so the map must be turned into a string before
        // it is bound.
        val _tmp: String = __converters.mapToString(entity.tags)
        statement.bindText(5, _tmp)
      }
    }
  }

  /**
   * Runs as a write (not read-only) inside one transaction, so either every place in the list is
   * stored or none is. The tracker then sees `osmplace` as changed and refreshes the `LiveData`
   * queries.
   */
  public override fun insertAll(places: List<OsmPlace>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfOsmPlace.insert(_connection, places)
  }

  public override fun count(type: String): LiveData<Int?> {
    // `IS` works like `=` here because `type` is never null. With `type` = "node", only rows whose
    // `osmType` is "node" are counted.
    val _sql: String = "SELECT COUNT(id) FROM osmplace WHERE osmType IS ?"
    // The block is run again each time `osmplace` is invalidated, and the result goes to the
    // observers. `false` means the query does not run inside a transaction.
    return __db.invalidationTracker.createLiveData(arrayOf("osmplace"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // `finally` closes the statement even when stepping or reading throws.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, type)
        val _tmp: Int?
        if (_stmt.step()) {
          val _result: Int?
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            // `toInt` keeps only the low 32 bits of the SQLite integer. A count above
            // `Int.MAX_VALUE` would wrap around.
            _result = _stmt.getLong(0).toInt()
          }
          _tmp = _result
        } else {
          _tmp = null
        }
        _tmp
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same count as `count`, but it is read once on the calling thread and cannot be observed. The
   * call blocks until the query finishes, so it should not run on the main thread.
   */
  public override fun countNow(type: String): Int {
    val _sql: String = "SELECT COUNT(id) FROM osmplace WHERE osmType IS ?"
    // The arguments are read-only and no transaction.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, type)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAll(): List<OsmPlace> {
    val _sql: String = "SELECT * FROM osmplace"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name once, before the loop. This is needed because `SELECT *` gives
        // no fixed column order, and it throws if a column is missing.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLon: Int = getColumnIndexOrThrow(_stmt, "lon")
        val _columnIndexOfOsmType: Int = getColumnIndexOrThrow(_stmt, "osmType")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _result: MutableList<OsmPlace> = mutableListOf()
        // Each `step` moves to the next row. An empty table returns an empty list.
        while (_stmt.step()) {
          val _item: OsmPlace
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLat: Double
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
          val _tmpLon: Double
          _tmpLon = _stmt.getDouble(_columnIndexOfLon)
          val _tmpOsmType: String
          _tmpOsmType = _stmt.getText(_columnIndexOfOsmType)
          val _tmpTags: Map<String, String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTags)
          // If the stored tag text cannot be turned into a map, `error` throws. This aborts the
          // whole read, so no partial list is returned.
          val _tmp_1: Map<String, String>? = __converters.fromString(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.String>', but it was NULL.")
          } else {
            _tmpTags = _tmp_1
          }
          _item = OsmPlace(_tmpId,_tmpLat,_tmpLon,_tmpOsmType,_tmpTags)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like `getAll`, but recomputed each time the table changes. A bad tags value makes that
   * recompute throw, and observers get no list from it.
   */
  public override fun getAllLiveData(): LiveData<List<OsmPlace>> {
    val _sql: String = "SELECT * FROM osmplace"
    return __db.invalidationTracker.createLiveData(arrayOf("osmplace"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLon: Int = getColumnIndexOrThrow(_stmt, "lon")
        val _columnIndexOfOsmType: Int = getColumnIndexOrThrow(_stmt, "osmType")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _result: MutableList<OsmPlace> = mutableListOf()
        while (_stmt.step()) {
          val _item: OsmPlace
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLat: Double
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
          val _tmpLon: Double
          _tmpLon = _stmt.getDouble(_columnIndexOfLon)
          val _tmpOsmType: String
          _tmpOsmType = _stmt.getText(_columnIndexOfOsmType)
          val _tmpTags: Map<String, String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTags)
          val _tmp_1: Map<String, String>? = __converters.fromString(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.String>', but it was NULL.")
          } else {
            _tmpTags = _tmp_1
          }
          _item = OsmPlace(_tmpId,_tmpLat,_tmpLon,_tmpOsmType,_tmpTags)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters by `osmType` with `IS`. For example, `type` = "way" returns only the rows whose type
   * is "way". Any change to `osmplace` reruns the query, even one that touches other types.
   */
  public override fun getAllLiveData(type: String): LiveData<List<OsmPlace>> {
    val _sql: String = "SELECT * FROM osmplace WHERE osmType IS ?"
    return __db.invalidationTracker.createLiveData(arrayOf("osmplace"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, type)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLon: Int = getColumnIndexOrThrow(_stmt, "lon")
        val _columnIndexOfOsmType: Int = getColumnIndexOrThrow(_stmt, "osmType")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _result: MutableList<OsmPlace> = mutableListOf()
        while (_stmt.step()) {
          val _item: OsmPlace
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLat: Double
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
          val _tmpLon: Double
          _tmpLon = _stmt.getDouble(_columnIndexOfLon)
          val _tmpOsmType: String
          _tmpOsmType = _stmt.getText(_columnIndexOfOsmType)
          val _tmpTags: Map<String, String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTags)
          val _tmp_1: Map<String, String>? = __converters.fromString(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.String>', but it was NULL.")
          } else {
            _tmpTags = _tmp_1
          }
          _item = OsmPlace(_tmpId,_tmpLat,_tmpLon,_tmpOsmType,_tmpTags)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL has to be built at runtime because one `?` is needed per id. For example, ids [4, 9,
   * 12] give `... WHERE id IN (?,?,?)`, with 4, 9 and 12 bound at indexes 1 to 3.
   */
  public override fun loadAllByIds(ids: LongArray): List<OsmPlace> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT ")
    _stringBuilder.append("*")
    _stringBuilder.append(" FROM osmplace WHERE id IN (")
    val _inputSize: Int = ids.size
    // With an empty array nothing is appended, which gives `IN ()`. SQLite treats that as false,
    // so the method returns an empty list.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Values are bound in array order so that each one lands on its own placeholder.
        // `_argIndex` starts at 1 because binding is 1-based.
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLon: Int = getColumnIndexOrThrow(_stmt, "lon")
        val _columnIndexOfOsmType: Int = getColumnIndexOrThrow(_stmt, "osmType")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _result: MutableList<OsmPlace> = mutableListOf()
        // Rows come back in table order, not in the order of `ids`. An id given twice still
        // matches its row only once, and ids with no row are skipped.
        while (_stmt.step()) {
          val _item_1: OsmPlace
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLat: Double
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
          val _tmpLon: Double
          _tmpLon = _stmt.getDouble(_columnIndexOfLon)
          val _tmpOsmType: String
          _tmpOsmType = _stmt.getText(_columnIndexOfOsmType)
          val _tmpTags: Map<String, String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTags)
          val _tmp_1: Map<String, String>? = __converters.fromString(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.String>', but it was NULL.")
          } else {
            _tmpTags = _tmp_1
          }
          _item_1 = OsmPlace(_tmpId,_tmpLat,_tmpLon,_tmpOsmType,_tmpTags)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The placeholder count is fixed by `ids.size` when this `LiveData` is created. Each recompute
   * reuses that SQL and binds the same captured array again.
   */
  public override fun loadAllByIdsLiveData(ids: LongArray): LiveData<List<OsmPlace>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT ")
    _stringBuilder.append("*")
    _stringBuilder.append(" FROM osmplace WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return __db.invalidationTracker.createLiveData(arrayOf("osmplace"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLon: Int = getColumnIndexOrThrow(_stmt, "lon")
        val _columnIndexOfOsmType: Int = getColumnIndexOrThrow(_stmt, "osmType")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _result: MutableList<OsmPlace> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: OsmPlace
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLat: Double
          _tmpLat = _stmt.getDouble(_columnIndexOfLat)
          val _tmpLon: Double
          _tmpLon = _stmt.getDouble(_columnIndexOfLon)
          val _tmpOsmType: String
          _tmpOsmType = _stmt.getText(_columnIndexOfOsmType)
          val _tmpTags: Map<String, String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTags)
          val _tmp_1: Map<String, String>? = __converters.fromString(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.String>', but it was NULL.")
          } else {
            _tmpTags = _tmp_1
          }
          _item_1 = OsmPlace(_tmpId,_tmpLat,_tmpLon,_tmpOsmType,_tmpTags)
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
     * Returns no converter classes, because this DAO builds its own `Converters` instance instead
     * of receiving one from the database.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
