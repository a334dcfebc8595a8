/*
 * Implements the Aerslabelgir DAO on Room's SQLite driver API. Writes go through one insert
 * adapter built in init, which maps an entity's six properties onto an INSERT OR REPLACE
 * statement. Reads prepare a statement on a connection Room provides inside performBlocking,
 * performSuspending or an invalidation-tracker LiveData, step through the rows, and turn each row
 * into an entity with __entityStatementConverter_Aerslabelgir. Every statement is closed in a
 * finally block, even when reading fails. The LiveData variants watch the Aerslabelgir table, so
 * they rerun their query after writes such as insert and insertAll.
 */
package de.brarifen.android.aerslabelgir.model

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Room implementation of AerslabelgirDao, kept by hand in the form Room 2.7 generates.
 */
@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class AerslabelgirDao_Impl(
  __db: RoomDatabase,
) : AerslabelgirDao {
  /**
   * The database whose connections every method borrows, and the source of the invalidation
   * tracker.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfAerslabelgir: EntityInsertAdapter<Aerslabelgir>
  init {
    this.__db = __db
    // Built once and reused for all inserts; createQuery and bind must list the columns in the
    // same order.
    this.__insertAdapterOfAerslabelgir = object : EntityInsertAdapter<Aerslabelgir>() {
      // OR REPLACE: inserting an entity whose aerslabelgirId already exists replaces the old row
      // instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `Aerslabelgir` (`aerslabelgirId`,`aerslabelgirSlug`,`aerslabelgirTitle`,`image_url`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?)"

      // Indices are 1-based and follow the column list: 1 id, 2 slug, 3 title, 4 image_url, 5
      // latitude, 6 longitude; a null property binds SQL NULL.
      protected override fun bind(statement: SQLiteStatement, entity: Aerslabelgir) {
        statement.bindLong(1, entity.aerslabelgirId)
        val _tmpAerslabelgirSlug: String? = entity.aerslabelgirSlug
        if (_tmpAerslabelgirSlug == null) statement.bindNull(2) else statement.bindText(2, _tmpAerslabelgirSlug)
        val _tmpAerslabelgirTitle: String? = entity.aerslabelgirTitle
        if (_tmpAerslabelgirTitle == null) statement.bindNull(3) else statement.bindText(3, _tmpAerslabelgirTitle)
        val _tmpImage_url: String? = entity.image_url
        if (_tmpImage_url == null) statement.bindNull(4) else statement.bindText(4, _tmpImage_url)
        val _tmpLatitude: Double? = entity.latitude
        if (_tmpLatitude == null) statement.bindNull(5) else statement.bindDouble(5, _tmpLatitude)
        val _tmpLongitude: Double? = entity.longitude
        if (_tmpLongitude == null) statement.bindNull(6) else statement.bindDouble(6, _tmpLongitude)
      }
    }
  }

  /**
   * Read-only is false and in-transaction is true, so the whole list is written in one transaction
   * while the caller's thread blocks.
   */
  public override fun insertAll(entities: List<Aerslabelgir>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfAerslabelgir.insert(_connection, entities)
  }

  /**
   * The same write as insertAll for a single entity, suspending instead of blocking.
   */
  public override suspend fun insert(aerslabelgir: Aerslabelgir): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAerslabelgir.insert(_connection, aerslabelgir)
  }

  public override fun getAll(): List<Aerslabelgir> {
    val _sql: String = "SELECT * FROM Aerslabelgir"
    // Read-only and outside a transaction; blocks the caller until every row is read.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Aerslabelgir> = mutableListOf()
        // step() is false once past the last row, so an empty table gives an empty list.
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_Aerslabelgir(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllLiveData(): LiveData<List<Aerslabelgir>> {
    val _sql: String = "SELECT * FROM Aerslabelgir"
    // The block does not run here; it runs while the LiveData is observed and again after writes
    // to Aerslabelgir.
    return __db.invalidationTracker.createLiveData(arrayOf("Aerslabelgir"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Aerslabelgir> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_Aerslabelgir(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun loadAllByIds(ids: LongArray): List<Aerslabelgir> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM Aerslabelgir WHERE aerslabelgirId IN (")
    // Example: ids [3, 7] gives "... IN (?,?)", and the loop binds 3 to index 1 and 7 to index 2;
    // a repeated id still returns its row once.
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in ids) {
          // Bound in the order the placeholders were appended, starting at 1.
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<Aerslabelgir> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_Aerslabelgir(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun loadAllByIdsLiveData(ids: LongArray): LiveData<List<Aerslabelgir>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM Aerslabelgir WHERE aerslabelgirId IN (")
    // The SQL and the ids array are fixed when the LiveData is created and reused on every rerun.
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return __db.invalidationTracker.createLiveData(arrayOf("Aerslabelgir"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<Aerslabelgir> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_Aerslabelgir(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun count(): LiveData<Int> {
    val _sql: String = "SELECT COUNT(*) FROM Aerslabelgir"
    return __db.invalidationTracker.createLiveData(arrayOf("Aerslabelgir"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row; the else branch gives 0 if none comes back.
        if (_stmt.step()) {
          // Read as a Long and narrowed to Int.
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the current row of a `SELECT *` on Aerslabelgir; the columns are looked up by name.
   */
  private fun __entityStatementConverter_Aerslabelgir(statement: SQLiteStatement): Aerslabelgir {
    // Columns are looked up by name for every row, so the column order of SELECT * does not
    // matter; a missing column throws.
    val _columnIndexOfAerslabelgirSlug: Int = getColumnIndexOrThrow(statement, "aerslabelgirSlug")
    val _columnIndexOfAerslabelgirTitle: Int = getColumnIndexOrThrow(statement, "aerslabelgirTitle")
    val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(statement, "image_url")
    val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(statement, "latitude")
    val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(statement, "longitude")
    // The arguments are positional and must follow the Aerslabelgir constructor's order; the
    // isNull checks turn SQL NULL into Kotlin null.
    return Aerslabelgir(
      statement.getLong(getColumnIndexOrThrow(statement, "aerslabelgirId")),
      if (statement.isNull(_columnIndexOfAerslabelgirSlug)) null else statement.getText(_columnIndexOfAerslabelgirSlug),
      if (statement.isNull(_columnIndexOfAerslabelgirTitle)) null else statement.getText(_columnIndexOfAerslabelgirTitle),
      if (statement.isNull(_columnIndexOfImageUrl)) null else statement.getText(_columnIndexOfImageUrl),
      if (statement.isNull(_columnIndexOfLatitude)) null else statement.getDouble(_columnIndexOfLatitude),
      if (statement.isNull(_columnIndexOfLongitude)) null else statement.getDouble(_columnIndexOfLongitude))
  }

  public companion object {
    /**
     * No type converters are needed; AppDatabase_Impl reports this list for the DAO.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
