/*
 * Runs the Fence queries on connections that Room hands to each block. Reads go through
 * performSuspending with read-only access, and writes go through a writing transaction.
 * getAllFencesFlow goes through createFlow, which re-queries whenever the Fence table is reported
 * changed. Every read turns rows into Fence objects with the one shared converter, and every
 * statement is closed in a finally block so a failing step does not leave it open.
 */
package de.brarifen.android.geofencing.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import de.brarifen.android.geofencing.model.Fence
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of FenceDao, kept by hand in the form Room 2.7 generates.
 */
@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class FenceDao_Impl(
  __db: RoomDatabase,
) : FenceDao {
  private val __db: RoomDatabase

  /**
   * Built once in init; it holds the INSERT OR REPLACE text and the binding of one Fence to its
   * twelve placeholders.
   */
  private val __insertAdapterOfFence: EntityInsertAdapter<Fence>
  init {
    this.__db = __db
    this.__insertAdapterOfFence = object : EntityInsertAdapter<Fence>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `Fence` (`id`,`notificationTitle`,`notificationText`,`notificationURL`,`latitude`,`longitude`,`radius`,`timeAdded`,`expirationDuration`,`transitionTypes`,`placeId`,`placeType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Fence) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.notificationTitle)
        statement.bindText(3, entity.notificationText)
        statement.bindText(4, entity.notificationURL)
        statement.bindDouble(5, entity.latitude)
        statement.bindDouble(6, entity.longitude)
        // SQLite has no float type, so the Float radius widens to Double here and is narrowed back
        // in the converter; 150.5f round-trips unchanged.
        statement.bindDouble(7, entity.radius.toDouble())
        statement.bindLong(8, entity.timeAdded)
        statement.bindLong(9, entity.expirationDuration)
        statement.bindLong(10, entity.transitionTypes.toLong())
        val _tmpPlaceId: Long? = entity.placeId
        // A null placeId binds SQL NULL, which the nullable placeId column accepts; a non-null id
        // binds as an integer.
        if (_tmpPlaceId == null) statement.bindNull(11) else statement.bindLong(11, _tmpPlaceId)
        val _tmpPlaceType: Int? = entity.placeType
        if (_tmpPlaceType == null) statement.bindNull(12) else statement.bindLong(12, _tmpPlaceType.toLong())
      }
    }
  }

  /**
   * Runs as a write inside a transaction. A stored row with the same id is replaced rather than
   * raising a conflict.
   */
  public override suspend fun insert(fence: Fence): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFence.insert(_connection, fence)
  }

  public override fun getAllFencesFlow(): Flow<List<Fence>> {
    val _sql: String = "SELECT * FROM Fence"
    // False means no transaction wraps the query. The table name Fence is what ties this Flow to
    // write notifications.
    return createFlow(__db, false, arrayOf("Fence")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Fence> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_Fence(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllFences(): MutableList<Fence> {
    val _sql: String = "SELECT * FROM Fence"
    // Read-only with no transaction; an empty table yields an empty list, never null.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Fence> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_Fence(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getFenceById(id: String): Fence? {
    val _sql: String = "SELECT * FROM Fence WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: Fence?
        if (_stmt.step()) {
          _result = __entityStatementConverter_Fence(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteFenceByID(id: String) {
    val _sql: String = "DELETE FROM Fence WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Deleting an id that is not stored changes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM Fence"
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
   * Reads the current row of a `SELECT *` on Fence; the columns are looked up by name.
   */
  private fun __entityStatementConverter_Fence(statement: SQLiteStatement): Fence {
    // The indices of the two nullable columns are kept in locals because each is used twice, once
    // for the null check and once for the read.
    val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(statement, "placeId")
    val _columnIndexOfPlaceType: Int = getColumnIndexOrThrow(statement, "placeType")
    // Positional arguments must follow the Fence constructor order. A column missing from the
    // result throws from getColumnIndexOrThrow instead of reading the wrong slot.
    return Fence(
      statement.getText(getColumnIndexOrThrow(statement, "id")),
      statement.getText(getColumnIndexOrThrow(statement, "notificationTitle")),
      statement.getText(getColumnIndexOrThrow(statement, "notificationText")),
      statement.getText(getColumnIndexOrThrow(statement, "notificationURL")),
      statement.getDouble(getColumnIndexOrThrow(statement, "latitude")),
      statement.getDouble(getColumnIndexOrThrow(statement, "longitude")),
      statement.getDouble(getColumnIndexOrThrow(statement, "radius")).toFloat(),
      statement.getLong(getColumnIndexOrThrow(statement, "timeAdded")),
      statement.getLong(getColumnIndexOrThrow(statement, "expirationDuration")),
      statement.getLong(getColumnIndexOrThrow(statement, "transitionTypes")).toInt(),
      if (statement.isNull(_columnIndexOfPlaceId)) null else statement.getLong(_columnIndexOfPlaceId),
      if (statement.isNull(_columnIndexOfPlaceType)) null else statement.getLong(_columnIndexOfPlaceType).toInt())
  }

  public companion object {
    /**
     * Empty because no Fence column needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
