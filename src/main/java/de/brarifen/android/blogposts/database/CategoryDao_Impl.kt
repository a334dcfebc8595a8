package de.brarifen.android.blogposts.database

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import de.brarifen.android.blogposts.model.Category
import kotlin.reflect.KClass

@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class CategoryDao_Impl(
  __db: RoomDatabase,
) : CategoryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCategory: EntityInsertAdapter<Category>
  init {
    this.__db = __db
    this.__insertAdapterOfCategory = object : EntityInsertAdapter<Category>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `categories` (`id`,`count`,`parent`,`description`,`name`,`slug`,`lang`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Category) {
        val _tmpId: Long? = entity.id
        if (_tmpId == null) statement.bindNull(1) else statement.bindLong(1, _tmpId)
        val _tmpCount: Long? = entity.count
        if (_tmpCount == null) statement.bindNull(2) else statement.bindLong(2, _tmpCount)
        val _tmpParent: Long? = entity.parent
        if (_tmpParent == null) statement.bindNull(3) else statement.bindLong(3, _tmpParent)
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) statement.bindNull(4) else statement.bindText(4, _tmpDescription)
        val _tmpName: String? = entity.name
        if (_tmpName == null) statement.bindNull(5) else statement.bindText(5, _tmpName)
        val _tmpSlug: String? = entity.slug
        if (_tmpSlug == null) statement.bindNull(6) else statement.bindText(6, _tmpSlug)
        val _tmpLang: String? = entity.lang
        if (_tmpLang == null) statement.bindNull(7) else statement.bindText(7, _tmpLang)
      }
    }
  }

  public override fun insertAll(users: List<Category>): Unit = performBlocking(__db, false, true) {
      _connection ->
    __insertAdapterOfCategory.insert(_connection, users)
  }

  public override fun getAllLiveData(): LiveData<List<Category>> {
    val _sql: String = "SELECT * FROM categories"
    return __db.invalidationTracker.createLiveData(arrayOf("categories"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __readCategories(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllByIdsLiveData(usrIds: LongArray): LiveData<List<Category>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM categories WHERE id IN (")
    val _inputSize: Int = usrIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return __db.invalidationTracker.createLiveData(arrayOf("categories"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in usrIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        __readCategories(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun count(): LiveData<Int> {
    val _sql: String = "SELECT count(*) FROM categories"
    return __db.invalidationTracker.createLiveData(arrayOf("categories"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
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

  private fun __readCategories(_stmt: SQLiteStatement): List<Category> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfCount: Int = getColumnIndexOrThrow(_stmt, "count")
    val _columnIndexOfParent: Int = getColumnIndexOrThrow(_stmt, "parent")
    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfSlug: Int = getColumnIndexOrThrow(_stmt, "slug")
    val _columnIndexOfLang: Int = getColumnIndexOrThrow(_stmt, "lang")
    val _result: MutableList<Category> = mutableListOf()
    while (_stmt.step()) {
      val _tmpId: Long? = if (_stmt.isNull(_columnIndexOfId)) null else _stmt.getLong(_columnIndexOfId)
      val _tmpCount: Long? = if (_stmt.isNull(_columnIndexOfCount)) null else _stmt.getLong(_columnIndexOfCount)
      val _tmpParent: Long? = if (_stmt.isNull(_columnIndexOfParent)) null else _stmt.getLong(_columnIndexOfParent)
      val _tmpDescription: String? = if (_stmt.isNull(_columnIndexOfDescription)) null else _stmt.getText(_columnIndexOfDescription)
      val _tmpName: String? = if (_stmt.isNull(_columnIndexOfName)) null else _stmt.getText(_columnIndexOfName)
      val _tmpSlug: String? = if (_stmt.isNull(_columnIndexOfSlug)) null else _stmt.getText(_columnIndexOfSlug)
      val _tmpLang: String? = if (_stmt.isNull(_columnIndexOfLang)) null else _stmt.getText(_columnIndexOfLang)
      _result.add(Category(_tmpId, _tmpCount, _tmpParent, _tmpDescription, _tmpName, _tmpSlug, _tmpLang))
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
