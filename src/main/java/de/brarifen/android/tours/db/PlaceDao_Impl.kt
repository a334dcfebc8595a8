/*
 * Stores and reads tour Place rows. The three entity adapters are built once in init and bind
 * their values through __bind_Place, and every query shares __readAll and
 * __entityStatementConverter_Place to turn rows into Place objects. Writes run through
 * performBlocking or performSuspending in a transaction. The LiveData and Flow queries are
 * registered with the invalidation tracker on "place", so they run again after such writes. The IN
 * queries take their SQL from __sqlOfIds and their arguments from __bindIds, so both must agree on
 * the number of placeholders.
 */
package de.brarifen.android.tours.db

import androidx.lifecycle.LiveData
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import de.brarifen.android.tours.model.Place
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of PlaceDao, kept by hand in the form Room 2.7 generates (see TourDao_Impl).
 */
@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class PlaceDao_Impl(
  __db: RoomDatabase,
) : PlaceDao {
  /**
   * Every query and write gets its connection from this database.
   */
  private val __db: RoomDatabase

  /**
   * As in TourDao_Impl, insert and insertAll both replace a row with the same id, so each start's
   * download is stored over the last one.
   */
  private val __insertAdapterOfPlace: EntityInsertAdapter<Place>

  /**
   * Deletes by id only; no other field of the Place passed in is read.
   */
  private val __deleteAdapterOfPlace: EntityDeleteOrUpdateAdapter<Place>

  /**
   * Binds the ten new values and then the id again for WHERE, so the row is found by its id; a
   * Place whose id has no row changes nothing.
   */
  private val __updateAdapterOfPlace: EntityDeleteOrUpdateAdapter<Place>
  init {
    this.__db = __db
    this.__insertAdapterOfPlace = object : EntityInsertAdapter<Place>() {
      // The ten placeholders follow the column order that __bind_Place binds to positions 1 to 10.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `Place` (`id`,`name`,`latitude`,`longitude`,`description`,`description_de`,`description_en`,`url`,`icon_name`,`slug`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Place) {
        __bind_Place(statement, entity)
      }
    }
    this.__deleteAdapterOfPlace = object : EntityDeleteOrUpdateAdapter<Place>() {
      protected override fun createQuery(): String = "DELETE FROM `Place` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Place) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfPlace = object : EntityDeleteOrUpdateAdapter<Place>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `Place` SET `id` = ?,`name` = ?,`latitude` = ?,`longitude` = ?,`description` = ?,`description_de` = ?,`description_en` = ?,`url` = ?,`icon_name` = ?,`slug` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Place) {
        __bind_Place(statement, entity)
        // Position 11 is the WHERE id placeholder that follows the ten SET columns.
        statement.bindLong(11, entity.id)
      }
    }
  }

  /**
   * Blocks the caller. The flags mean writable and in one transaction, so a failure part way
   * through rolls back the whole list.
   */
  public override fun insertAll(places: List<Place>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfPlace.insert(_connection, places)
  }

  /**
   * The suspending single-row write uses the same flags: writable and in a transaction.
   */
  public override suspend fun insert(place: Place): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlace.insert(_connection, place)
  }

  public override suspend fun delete(place: Place): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPlace.handle(_connection, place)
  }

  public override suspend fun update(place: Place): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPlace.handle(_connection, place)
  }

  /**
   * Same query and LiveData as getAllPlaces.
   */
  public override fun getAllLiveData(): LiveData<List<Place>> = getAllPlaces()

  public override fun getAllPlaces(): LiveData<List<Place>> {
    val _sql: String = "SELECT * FROM place"
    // false: the query runs without a transaction; it is run again whenever a write touches place.
    return __db.invalidationTracker.createLiveData(arrayOf("place"), false) { _connection ->
      __readAll(_connection.prepare(_sql))
    }
  }

  public override fun getAllFlow(): Flow<List<Place>> {
    val _sql: String = "SELECT * FROM place"
    // Unlike the LiveData queries, the Flow reads inside a transaction and emits a fresh list
    // after each write to place.
    return createFlow(__db, true, arrayOf("place")) { _connection ->
      __readAll(_connection.prepare(_sql))
    }
  }

  public override suspend fun getAllSusp(): List<Place> {
    val _sql: String = "SELECT * FROM place"
    // Read-only and without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      __readAll(_connection.prepare(_sql))
    }
  }

  public override fun getAll(): List<Place> {
    val _sql: String = "SELECT * FROM place"
    // Read-only but inside a transaction; blocks the caller until the whole list is read.
    return performBlocking(__db, true, true) { _connection ->
      __readAll(_connection.prepare(_sql))
    }
  }

  public override fun getAllByIdsLiveData(ids: LongArray?): LiveData<List<Place>> = getAllPlacesByIds(ids)

  public override fun getAllPlacesByIds(ids: LongArray?): LiveData<List<Place>> {
    // The SQL is fixed by the array's size at this call. The re-run block captures the same array
    // and binds its current elements, so later edits to them are picked up on the next run.
    val _sql: String = __sqlOfIds(ids)
    return __db.invalidationTracker.createLiveData(arrayOf("place"), false) { _connection ->
      __readAll(_connection.prepare(_sql)) { __bindIds(it, ids) }
    }
  }

  /**
   * Blocking form of the IN query, e.g. ids [3, 7] give "IN (?,?)" bound to 3 and 7.
   */
  public override fun getAllByIds(ids: LongArray?): List<Place> {
    val _sql: String = __sqlOfIds(ids)
    return performBlocking(__db, true, true) { _connection ->
      __readAll(_connection.prepare(_sql)) { __bindIds(it, ids) }
    }
  }

  /**
   * LiveData that counts the rows again after each write to place; SQLite returns the count as a
   * Long, which is narrowed to Int here.
   */
  public override fun count(): LiveData<Int?> {
    val _sql: String = "SELECT COUNT(*) FROM place"
    return __db.invalidationTracker.createLiveData(arrayOf("place"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int?
        if (_stmt.step()) {
          _result = if (_stmt.isNull(0)) null else _stmt.getLong(0).toInt()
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
   * Only the first matching row becomes the result; no match gives null.
   */
  public override suspend fun getById(id: String): Place? {
    val _sql: String = "SELECT * FROM place WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // id is bound as text, and SQLite's numeric affinity on the INTEGER column still lets "12"
        // match the row with id 12.
        _stmt.bindText(_argIndex, id)
        val _result: Place?
        if (_stmt.step()) {
          _result = __entityStatementConverter_Place(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByID(id: String) {
    val _sql: String = "DELETE FROM place WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A DELETE yields no rows, so the result of step is not needed; the statement runs in a
        // writable transaction.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in one statement and one transaction.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM place"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Binds the ten columns in the order of the insert and update statements.
   */
  private fun __bind_Place(statement: SQLiteStatement, entity: Place) {
    // id is a non-null Long and is always bound; each of the other nine fields is checked, so a
    // null value is stored as SQL NULL.
    statement.bindLong(1, entity.id)
    val _tmpName: String? = entity.name
    if (_tmpName == null) statement.bindNull(2) else statement.bindText(2, _tmpName)
    val _tmpLatitude: Double? = entity.latitude
    if (_tmpLatitude == null) statement.bindNull(3) else statement.bindDouble(3, _tmpLatitude)
    val _tmpLongitude: Double? = entity.longitude
    if (_tmpLongitude == null) statement.bindNull(4) else statement.bindDouble(4, _tmpLongitude)
    val _tmpDescription: String? = entity.description
    if (_tmpDescription == null) statement.bindNull(5) else statement.bindText(5, _tmpDescription)
    val _tmpDescription_de: String? = entity.description_de
    if (_tmpDescription_de == null) statement.bindNull(6) else statement.bindText(6, _tmpDescription_de)
    val _tmpDescription_en: String? = entity.description_en
    if (_tmpDescription_en == null) statement.bindNull(7) else statement.bindText(7, _tmpDescription_en)
    val _tmpUrl: String? = entity.url
    if (_tmpUrl == null) statement.bindNull(8) else statement.bindText(8, _tmpUrl)
    val _tmpIcon_name: String? = entity.icon_name
    if (_tmpIcon_name == null) statement.bindNull(9) else statement.bindText(9, _tmpIcon_name)
    val _tmpSlug: String? = entity.slug
    if (_tmpSlug == null) statement.bindNull(10) else statement.bindText(10, _tmpSlug)
  }

  /**
   * "SELECT * FROM place WHERE id IN (?,?,…)" with one placeholder per id (one, bound to NULL, for
   * a null array).
   */
  private fun __sqlOfIds(ids: LongArray?): String {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM place WHERE id IN (")
    // e.g. ids [4, 9, 15] give "IN (?,?,?)"; a null array still produces one placeholder.
    val _inputSize: Int = if (ids == null) 1 else ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    return _stringBuilder.toString()
  }

  /**
   * Binds [ids] to the placeholders of [__sqlOfIds].
   */
  private fun __bindIds(_stmt: SQLiteStatement, ids: LongArray?) {
    // Binds in array order starting at 1, so the n-th id fills the n-th placeholder. A null array
    // binds NULL, and id IN (NULL) matches no row because a comparison with NULL is never true. A
    // duplicate id is bound twice but its row is returned once.
    var _argIndex: Int = 1
    if (ids == null) {
      _stmt.bindNull(_argIndex)
    } else {
      for (_item: Long in ids) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
    }
  }

  /**
   * Binds the query's arguments, reads every row and closes the statement.
   */
  private fun __readAll(_stmt: SQLiteStatement, bind: (SQLiteStatement) -> Unit = {}): List<Place> {
    try {
      // bind runs before the first step; the default binds nothing, which suits the queries
      // without arguments.
      bind(_stmt)
      val _result: MutableList<Place> = mutableListOf()
      // step returns false once the rows run out, so an empty table gives an empty list, not null.
      while (_stmt.step()) {
        _result.add(__entityStatementConverter_Place(_stmt))
      }
      return _result
    } finally {
      // The close also runs when binding or converting a row throws.
      _stmt.close()
    }
  }

  /**
   * Reads the current row of a `SELECT *` on Place; the columns are looked up by name.
   */
  private fun __entityStatementConverter_Place(statement: SQLiteStatement): Place {
    // The column index is looked up on every call, and an absent column throws; SQL NULL becomes a
    // Kotlin null.
    fun text(column: String): String? {
      val _index: Int = getColumnIndexOrThrow(statement, column)
      return if (statement.isNull(_index)) null else statement.getText(_index)
    }
    fun real(column: String): Double? {
      val _index: Int = getColumnIndexOrThrow(statement, column)
      return if (statement.isNull(_index)) null else statement.getDouble(_index)
    }
    // The arguments are positional and must follow the parameter order of the Place constructor.
    return Place(
      statement.getLong(getColumnIndexOrThrow(statement, "id")),
      text("name"),
      real("latitude"),
      real("longitude"),
      text("description"),
      text("description_de"),
      text("description_en"),
      text("url"),
      text("icon_name"),
      text("slug"))
  }

  public companion object {
    /**
     * Every column maps directly to Long, Double or String, so no converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
