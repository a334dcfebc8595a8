/*
 * Carries out the LundiQnADao queries against the Room database. Inserts go through an insert
 * adapter that binds the entity's three fields and runs inside a write transaction. Each read
 * prepares its SQL on a read-only connection, resolves column indices by name once, maps rows to
 * LundiQnA and closes the statement in a finally block. The single-row reads throw
 * IllegalStateException when the query returns no row.
 */
package de.brarifen.android.lundi.model

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class LundiQnADao_Impl(
  __db: RoomDatabase,
) : LundiQnADao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLundiQnA: EntityInsertAdapter<LundiQnA>
  init {
    this.__db = __db
    this.__insertAdapterOfLundiQnA = object : EntityInsertAdapter<LundiQnA>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `LundiQnA` (`id`,`question`,`answer`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LundiQnA) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.question)
        statement.bindText(3, entity.answer)
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction.
   */
  public override suspend fun insert(qna: LundiQnA): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfLundiQnA.insert(_connection, qna)
  }

  public override suspend fun getAllQnAs(): List<LundiQnA> {
    val _sql: String = "SELECT * FROM LundiQnA"
    // The flags ask for a read-only connection without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each index is looked up once by name before stepping, so the mapping does not depend on
        // column order in SELECT *; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _result: MutableList<LundiQnA> = mutableListOf()
        // Each step advances one row; an empty table gives an empty list rather than an error.
        while (_stmt.step()) {
          val _item: LundiQnA
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          _item = LundiQnA(_tmpId,_tmpQuestion,_tmpAnswer)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSingleQnA(id: Int): LundiQnA {
    val _sql: String = "SELECT * FROM LundiQnA WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding starts at index 1 and fills the single placeholder in the WHERE clause.
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _result: LundiQnA
        // Only the first row is read; because id is the primary key, at most one row can match.
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          _result = LundiQnA(_tmpId,_tmpQuestion,_tmpAnswer)
        } else {
          // A missing id ends here with IllegalStateException, which reaches callers of
          // getSingleQnA.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type <de.brarifen.android.lundi.model.LundiQnA>.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getLastQnA(): LundiQnA {
    val _sql: String = "SELECT * FROM LundiQnA ORDER BY id DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _result: LundiQnA
        // With ORDER BY id DESC LIMIT 1 the first row has the highest id; an empty table falls
        // through to the error below.
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          _result = LundiQnA(_tmpId,_tmpQuestion,_tmpAnswer)
        } else {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type <de.brarifen.android.lundi.model.LundiQnA>.")
        }
        _result
      } finally {
        // Closing in finally frees the statement even when the mapping or the error above throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because the DAO uses no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
