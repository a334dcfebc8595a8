/*
 * Maps Tour objects to and from rows of one SQLite table through Room, and serves the TourDao
 * operations on that table. Writes use three adapters built once in init. The INSERT OR REPLACE
 * adapter and the UPDATE OR ABORT adapter both bind the fifteen Tour fields into numbered
 * placeholders. The DELETE adapter binds only the id. Reads prepare a SELECT on the connection
 * Room supplies, find each column by name, turn every row into a Tour, and close the statement in
 * a finally block. Read methods differ only in delivery: a one-shot blocking or suspending result,
 * or LiveData and Flow that rerun the query whenever table tour is invalidated.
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

import de.brarifen.android.tours.model.Tour

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Implements TourDao over the RoomDatabase passed to the constructor. The only state is that
 * database, one Converters instance and the three write adapters, all set before any method can be
 * called. The suppressed warnings cover casts, unchecked generics and deprecated API use in the
 * body below.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class TourDao_Impl(
  __db: RoomDatabase,
) : TourDao {
  /**
   * Every method reaches SQLite through this handle. Writes and one-shot reads pass it to
   * performBlocking or performSuspending, getAllFlow passes it to createFlow, and the LiveData
   * reads use its invalidationTracker. It is assigned first thing in init.
   */
  private val db: RoomDatabase

  /**
   * This single instance is shared by both write adapters and by every read. listToString turns a
   * Tour's places list into the text stored in column places, and fromString turns that column
   * back into a List<Long>?.
   */
  private val converters: Converters = Converters()

  /**
   * Used by insertAll and insert. Room hands it a connection and one or more Tour objects, and it
   * binds and runs its INSERT OR REPLACE statement for each of them.
   */
  private val insertAdapterOfTour: EntityInsertAdapter<Tour>

  /**
   * Used only by delete(tour). It matches the row on the id alone, so the other fields of the Tour
   * passed in play no part.
   */
  private val deleteAdapterOfTour: EntityDeleteOrUpdateAdapter<Tour>

  /**
   * Used only by update(tour). It rewrites every column of the row whose id equals the Tour's id.
   */
  private val updateAdapterOfTour: EntityDeleteOrUpdateAdapter<Tour>
  /**
   * Builds the three adapters as anonymous subclasses. Each one pairs a fixed SQL string with a
   * bind method, and the placeholder numbers in that bind method must follow the order of the
   * columns in the SQL. Both sides must be changed together.
   */
  init {
    this.db = __db
    // The column list here and placeholders 1 to 15 in bind below follow the same order: id first,
    // places last. The readers further down look columns up by name, so only this pairing depends
    // on position.
    this.insertAdapterOfTour = object : EntityInsertAdapter<Tour>() {
      // With OR REPLACE, a new row that collides with an existing row on a uniqueness constraint
      // makes SQLite delete the old row before inserting. Inserting a Tour whose id is already
      // stored therefore overwrites all fifteen columns instead of failing. Table names are
      // case-insensitive in SQLite, so `Tour` here and tour in the queries name the same table.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `Tour` (`id`,`name`,`description`,`description_de`,`description_en`,`latitude`,`longitude`,`icon`,`icon_name`,`iap_sku`,`picture_name`,`purchased`,`zoomlevel`,`isGuided`,`places`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Called once per entity being inserted. Each nullable String or Double goes through an
      // explicit null check, because the typed binders take non-null values and SQL NULL needs its
      // own bindNull call.
      protected override fun bind(statement: SQLiteStatement, entity: Tour) {
        // The id is a non-null Long and needs no null check.
        statement.bindLong(1, entity.id)
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpName)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDescription)
        }
        val _tmpDescriptionDe: String? = entity.description_de
        if (_tmpDescriptionDe == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDescriptionDe)
        }
        val _tmpDescriptionEn: String? = entity.description_en
        if (_tmpDescriptionEn == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDescriptionEn)
        }
        // Latitude and longitude are nullable Doubles. A missing coordinate is stored as SQL NULL,
        // not as 0.0, and the readers turn that NULL back into a Kotlin null.
        val _tmpLatitude: Double? = entity.latitude
        if (_tmpLatitude == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpLatitude)
        }
        val _tmpLongitude: Double? = entity.longitude
        if (_tmpLongitude == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpLongitude)
        }
        // The Int icon is widened to Long, since bindLong is the binder for any integer column.
        // Any Int value fits, so nothing is lost on the way in.
        statement.bindLong(8, entity.icon.toLong())
        val _tmpIcon_name: String? = entity.icon_name
        if (_tmpIcon_name == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpIcon_name)
        }
        val _tmpIap_sku: String? = entity.iap_sku
        if (_tmpIap_sku == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpIap_sku)
        }
        val _tmpPicture_name: String? = entity.picture_name
        if (_tmpPicture_name == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPicture_name)
        }
        // SQLite has no boolean column type, so purchased is stored as 1 or 0. It is read from
        // isPurchased(), while isGuided below is read as a property.
        val _tmp: Int = if (entity.isPurchased()) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        // zoomlevel is a non-null Int, widened the same way as icon.
        statement.bindLong(13, entity.zoomlevel.toLong())
        // isGuided is stored as 1 or 0, just like purchased.
        val _tmp_1: Int = if (entity.isGuided) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
        // The list of place ids cannot be bound directly, so it goes through
        // converters.listToString. Whatever text or null comes back is what column 15 stores.
        val _tmpPlaces: List<Long>? = entity.places
        val _tmp_2: String? = converters.listToString(_tmpPlaces)
        // A null result from the converter becomes SQL NULL. On read, fromString receives a null
        // for that column.
        if (_tmp_2 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmp_2)
        }
      }
    }
    // The delete statement has a single placeholder, which the entity's id fills.
    this.deleteAdapterOfTour = object : EntityDeleteOrUpdateAdapter<Tour>() {
      // When no row has the given id, the statement changes nothing and raises no error. Deleting
      // a Tour with id 7 removes the stored row 7 even if its name or other fields differ from the
      // object passed.
      protected override fun createQuery(): String = "DELETE FROM `Tour` WHERE `id` = ?"

      // Only id is bound; everything else in the entity is ignored here.
      protected override fun bind(statement: SQLiteStatement, entity: Tour) {
        statement.bindLong(1, entity.id)
      }
    }
    // The update statement binds the same fifteen values as the insert, plus the id a second time
    // for the WHERE clause.
    this.updateAdapterOfTour = object : EntityDeleteOrUpdateAdapter<Tour>() {
      // Placeholders 1 to 15 are the SET values, in insert column order, and placeholder 16 is the
      // WHERE id. With OR ABORT, a constraint violation stops this statement and undoes its
      // changes, and the error reaches the caller. If no row has the id, nothing is updated and no
      // error follows.
      protected override fun createQuery(): String = "UPDATE OR ABORT `Tour` SET `id` = ?,`name` = ?,`description` = ?,`description_de` = ?,`description_en` = ?,`latitude` = ?,`longitude` = ?,`icon` = ?,`icon_name` = ?,`iap_sku` = ?,`picture_name` = ?,`purchased` = ?,`zoomlevel` = ?,`isGuided` = ?,`places` = ? WHERE `id` = ?"

      // The binding for placeholders 1 to 15 mirrors the insert adapter line for line. A new
      // column or a changed conversion has to be made in both adapters and in every reader below.
      protected override fun bind(statement: SQLiteStatement, entity: Tour) {
        statement.bindLong(1, entity.id)
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpName)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDescription)
        }
        val _tmpDescriptionDe: String? = entity.description_de
        if (_tmpDescriptionDe == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDescriptionDe)
        }
        val _tmpDescriptionEn: String? = entity.description_en
        if (_tmpDescriptionEn == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDescriptionEn)
        }
        val _tmpLatitude: Double? = entity.latitude
        if (_tmpLatitude == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpLatitude)
        }
        val _tmpLongitude: Double? = entity.longitude
        if (_tmpLongitude == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpLongitude)
        }
        statement.bindLong(8, entity.icon.toLong())
        val _tmpIcon_name: String? = entity.icon_name
        if (_tmpIcon_name == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpIcon_name)
        }
        val _tmpIap_sku: String? = entity.iap_sku
        if (_tmpIap_sku == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpIap_sku)
        }
        val _tmpPicture_name: String? = entity.picture_name
        if (_tmpPicture_name == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPicture_name)
        }
        val _tmp: Int = if (entity.isPurchased()) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindLong(13, entity.zoomlevel.toLong())
        val _tmp_1: Int = if (entity.isGuided) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
        val _tmpPlaces: List<Long>? = entity.places
        val _tmp_2: String? = converters.listToString(_tmpPlaces)
        if (_tmp_2 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmp_2)
        }
        // The WHERE placeholder gets the same entity.id as placeholder 1, so the SET writes the id
        // back unchanged. An update can change every field of a tour except its id.
        statement.bindLong(16, entity.id)
      }
    }
  }

  /**
   * Blocks the calling thread. The flags mean "not read-only" and "in a transaction", so the whole
   * list is inserted as one unit: if the third of five tours throws, the transaction is rolled
   * back and none of the five stay. Existing ids are replaced, as in the adapter's SQL.
   */
  public override fun insertAll(tours: List<Tour>): Unit = performBlocking(db, false, true) { _connection ->
    insertAdapterOfTour.insert(_connection, tours)
  }

  /**
   * Suspends instead of blocking, and writes one Tour inside a write transaction. A Tour whose id
   * already exists replaces the stored row.
   */
  public override suspend fun insert(tour: Tour): Unit = performSuspending(db, false, true) { _connection ->
    insertAdapterOfTour.insert(_connection, tour)
  }

  /**
   * handle reports how many rows were affected, but the function returns Unit, so a caller cannot
   * tell whether a row existed. Deleting an unknown id is silent.
   */
  public override suspend fun delete(tour: Tour): Unit = performSuspending(db, false, true) { _connection ->
    deleteAdapterOfTour.handle(_connection, tour)
  }

  /**
   * Runs the UPDATE OR ABORT adapter in a write transaction. A Tour whose id is not stored changes
   * nothing and is not inserted.
   */
  public override suspend fun update(tour: Tour): Unit = performSuspending(db, false, true) { _connection ->
    updateAdapterOfTour.handle(_connection, tour)
  }

  /**
   * Returns LiveData whose compute lambda runs the full SELECT. While the LiveData is observed,
   * the lambda runs again each time the invalidation tracker reports a change to table tour. The
   * false argument means the query does not run inside a transaction.
   */
  public override fun getAllTours(): LiveData<List<Tour>> {
    // SELECT * returns columns in table order, which is why each index is fetched by name below
    // rather than assumed from the insert column list.
    val _sql: String = "SELECT * FROM tour"
    return db.invalidationTracker.createLiveData(arrayOf("tour"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // getColumnIndexOrThrow throws when a named column is missing from the result. A schema
        // that no longer matches Tour fails on the first query instead of filling fields from the
        // wrong columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDescriptionDe: Int = getColumnIndexOrThrow(_stmt, "description_de")
        val _columnIndexOfDescriptionEn: Int = getColumnIndexOrThrow(_stmt, "description_en")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfIconName: Int = getColumnIndexOrThrow(_stmt, "icon_name")
        val _columnIndexOfIapSku: Int = getColumnIndexOrThrow(_stmt, "iap_sku")
        val _columnIndexOfPictureName: Int = getColumnIndexOrThrow(_stmt, "picture_name")
        val _columnIndexOfPurchased: Int = getColumnIndexOrThrow(_stmt, "purchased")
        val _columnIndexOfZoomlevel: Int = getColumnIndexOrThrow(_stmt, "zoomlevel")
        val _columnIndexOfIsGuided: Int = getColumnIndexOrThrow(_stmt, "isGuided")
        val _columnIndexOfPlaces: Int = getColumnIndexOrThrow(_stmt, "places")
        // The list starts empty and is never null. An empty table produces an empty list.
        val _result: MutableList<Tour> = mutableListOf()
        // Each step() moves to the next row and returns false once the rows run out. A table of
        // three tours runs the body three times.
        while (_stmt.step()) {
          val _item: Tour
          val _tmpId: Long
          // The id goes straight to a non-null Long, with no null check, unlike the nullable text
          // and double columns.
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpDescription_de: String?
          if (_stmt.isNull(_columnIndexOfDescriptionDe)) {
            _tmpDescription_de = null
          } else {
            _tmpDescription_de = _stmt.getText(_columnIndexOfDescriptionDe)
          }
          val _tmpDescription_en: String?
          if (_stmt.isNull(_columnIndexOfDescriptionEn)) {
            _tmpDescription_en = null
          } else {
            _tmpDescription_en = _stmt.getText(_columnIndexOfDescriptionEn)
          }
          // Coordinates read back as Double?, matching the bindNull branch in the adapters.
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpIcon: Int
          // icon is read as a Long and narrowed with toInt, which keeps only the low 32 bits. A
          // stored 4294967297 would come back as 1; values written through the adapters came from
          // an Int and return unchanged.
          _tmpIcon = _stmt.getLong(_columnIndexOfIcon).toInt()
          val _tmpIcon_name: String?
          if (_stmt.isNull(_columnIndexOfIconName)) {
            _tmpIcon_name = null
          } else {
            _tmpIcon_name = _stmt.getText(_columnIndexOfIconName)
          }
          val _tmpIap_sku: String?
          if (_stmt.isNull(_columnIndexOfIapSku)) {
            _tmpIap_sku = null
          } else {
            _tmpIap_sku = _stmt.getText(_columnIndexOfIapSku)
          }
          val _tmpPicture_name: String?
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPicture_name = null
          } else {
            _tmpPicture_name = _stmt.getText(_columnIndexOfPictureName)
          }
          val _tmpPurchased: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPurchased).toInt()
          // Any nonzero value counts as true. A stored 1 or 2 gives true, and only 0 gives false.
          _tmpPurchased = _tmp != 0
          val _tmpZoomlevel: Int
          _tmpZoomlevel = _stmt.getLong(_columnIndexOfZoomlevel).toInt()
          val _tmpIsGuided: Boolean
          val _tmp_1: Int
          // isGuided is decoded the same nonzero way as purchased.
          _tmp_1 = _stmt.getLong(_columnIndexOfIsGuided).toInt()
          _tmpIsGuided = _tmp_1 != 0
          // Unlike the other nullable columns, places always goes through the converter. A NULL
          // column passes null into fromString, and fromString decides what list, or null, the
          // Tour gets.
          val _tmpPlaces: List<Long>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPlaces)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPlaces)
          }
          _tmpPlaces = converters.fromString(_tmp_2)
          // The fifteen values are passed by position, so their order must match Tour's
          // constructor parameters. Two swapped String parameters would still compile and silently
          // mix up fields.
          _item = Tour(_tmpId,_tmpName,_tmpDescription,_tmpDescription_de,_tmpDescription_en,_tmpLatitude,_tmpLongitude,_tmpIcon,_tmpIcon_name,_tmpIap_sku,_tmpPicture_name,_tmpPurchased,_tmpZoomlevel,_tmpIsGuided,_tmpPlaces)
          _result.add(_item)
        }
        // The finished list is the value this LiveData emits for this run of the query.
        _result
      } finally {
        // The finally block closes the statement even when a column lookup, a getter or a
        // converter throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns LiveData for one tour. It emits null while no row has this id, and emits again after
   * any write to table tour. If id 42 is absent it shows null, then the Tour once a tour 42 is
   * inserted.
   */
  public override fun getTourByID(id: Long): LiveData<Tour?> {
    // The single placeholder is filled with the Long id before the statement is stepped.
    val _sql: String = "SELECT * FROM tour WHERE id = ?"
    return db.invalidationTracker.createLiveData(arrayOf("tour"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are numbered from 1, so _argIndex starts there.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDescriptionDe: Int = getColumnIndexOrThrow(_stmt, "description_de")
        val _columnIndexOfDescriptionEn: Int = getColumnIndexOrThrow(_stmt, "description_en")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfIconName: Int = getColumnIndexOrThrow(_stmt, "icon_name")
        val _columnIndexOfIapSku: Int = getColumnIndexOrThrow(_stmt, "iap_sku")
        val _columnIndexOfPictureName: Int = getColumnIndexOrThrow(_stmt, "picture_name")
        val _columnIndexOfPurchased: Int = getColumnIndexOrThrow(_stmt, "purchased")
        val _columnIndexOfZoomlevel: Int = getColumnIndexOrThrow(_stmt, "zoomlevel")
        val _columnIndexOfIsGuided: Int = getColumnIndexOrThrow(_stmt, "isGuided")
        val _columnIndexOfPlaces: Int = getColumnIndexOrThrow(_stmt, "places")
        val _result: Tour?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpDescription_de: String?
          if (_stmt.isNull(_columnIndexOfDescriptionDe)) {
            _tmpDescription_de = null
          } else {
            _tmpDescription_de = _stmt.getText(_columnIndexOfDescriptionDe)
          }
          val _tmpDescription_en: String?
          if (_stmt.isNull(_columnIndexOfDescriptionEn)) {
            _tmpDescription_en = null
          } else {
            _tmpDescription_en = _stmt.getText(_columnIndexOfDescriptionEn)
          }
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpIcon: Int
          _tmpIcon = _stmt.getLong(_columnIndexOfIcon).toInt()
          val _tmpIcon_name: String?
          if (_stmt.isNull(_columnIndexOfIconName)) {
            _tmpIcon_name = null
          } else {
            _tmpIcon_name = _stmt.getText(_columnIndexOfIconName)
          }
          val _tmpIap_sku: String?
          if (_stmt.isNull(_columnIndexOfIapSku)) {
            _tmpIap_sku = null
          } else {
            _tmpIap_sku = _stmt.getText(_columnIndexOfIapSku)
          }
          val _tmpPicture_name: String?
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPicture_name = null
          } else {
            _tmpPicture_name = _stmt.getText(_columnIndexOfPictureName)
          }
          val _tmpPurchased: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPurchased).toInt()
          _tmpPurchased = _tmp != 0
          val _tmpZoomlevel: Int
          _tmpZoomlevel = _stmt.getLong(_columnIndexOfZoomlevel).toInt()
          val _tmpIsGuided: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsGuided).toInt()
          _tmpIsGuided = _tmp_1 != 0
          val _tmpPlaces: List<Long>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPlaces)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPlaces)
          }
          _tmpPlaces = converters.fromString(_tmp_2)
          // The row maps to a Tour the same way as the list readers do.
          _result = Tour(_tmpId,_tmpName,_tmpDescription,_tmpDescription_de,_tmpDescription_en,_tmpLatitude,_tmpLongitude,_tmpIcon,_tmpIcon_name,_tmpIap_sku,_tmpPicture_name,_tmpPurchased,_tmpZoomlevel,_tmpIsGuided,_tmpPlaces)
        } else {
          // Null here makes the LiveData emit null, not an error, when the id is absent.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of tours and updates it after each write to table tour. A table holding three
   * tours emits 3, and 4 after one more insert.
   */
  public override fun count(): LiveData<Int?> {
    // COUNT(*) gives one row with one unnamed column, so there is no name to look up.
    val _sql: String = "SELECT COUNT(*) FROM tour"
    return db.invalidationTracker.createLiveData(arrayOf("tour"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            // The count is narrowed from Long to Int with toInt.
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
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
   * Blocks the caller and returns a snapshot taken once. The flags mean "read-only" and "no
   * transaction". Later writes do not change the returned list, unlike the LiveData and Flow
   * readers.
   */
  public override fun getAll(): List<Tour> {
    val _sql: String = "SELECT * FROM tour"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDescriptionDe: Int = getColumnIndexOrThrow(_stmt, "description_de")
        val _columnIndexOfDescriptionEn: Int = getColumnIndexOrThrow(_stmt, "description_en")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfIconName: Int = getColumnIndexOrThrow(_stmt, "icon_name")
        val _columnIndexOfIapSku: Int = getColumnIndexOrThrow(_stmt, "iap_sku")
        val _columnIndexOfPictureName: Int = getColumnIndexOrThrow(_stmt, "picture_name")
        val _columnIndexOfPurchased: Int = getColumnIndexOrThrow(_stmt, "purchased")
        val _columnIndexOfZoomlevel: Int = getColumnIndexOrThrow(_stmt, "zoomlevel")
        val _columnIndexOfIsGuided: Int = getColumnIndexOrThrow(_stmt, "isGuided")
        val _columnIndexOfPlaces: Int = getColumnIndexOrThrow(_stmt, "places")
        // The returned list is built fresh on each call, and the caller may change it without
        // affecting the database.
        val _result: MutableList<Tour> = mutableListOf()
        // Rows come in SQLite's scan order, since the query has no ORDER BY.
        while (_stmt.step()) {
          val _item: Tour
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpDescription_de: String?
          if (_stmt.isNull(_columnIndexOfDescriptionDe)) {
            _tmpDescription_de = null
          } else {
            _tmpDescription_de = _stmt.getText(_columnIndexOfDescriptionDe)
          }
          val _tmpDescription_en: String?
          if (_stmt.isNull(_columnIndexOfDescriptionEn)) {
            _tmpDescription_en = null
          } else {
            _tmpDescription_en = _stmt.getText(_columnIndexOfDescriptionEn)
          }
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpIcon: Int
          _tmpIcon = _stmt.getLong(_columnIndexOfIcon).toInt()
          val _tmpIcon_name: String?
          if (_stmt.isNull(_columnIndexOfIconName)) {
            _tmpIcon_name = null
          } else {
            _tmpIcon_name = _stmt.getText(_columnIndexOfIconName)
          }
          val _tmpIap_sku: String?
          if (_stmt.isNull(_columnIndexOfIapSku)) {
            _tmpIap_sku = null
          } else {
            _tmpIap_sku = _stmt.getText(_columnIndexOfIapSku)
          }
          val _tmpPicture_name: String?
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPicture_name = null
          } else {
            _tmpPicture_name = _stmt.getText(_columnIndexOfPictureName)
          }
          val _tmpPurchased: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPurchased).toInt()
          _tmpPurchased = _tmp != 0
          val _tmpZoomlevel: Int
          _tmpZoomlevel = _stmt.getLong(_columnIndexOfZoomlevel).toInt()
          val _tmpIsGuided: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsGuided).toInt()
          _tmpIsGuided = _tmp_1 != 0
          val _tmpPlaces: List<Long>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPlaces)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPlaces)
          }
          _tmpPlaces = converters.fromString(_tmp_2)
          // Mapping is identical to getAllTours. A new column must be added here too.
          _item = Tour(_tmpId,_tmpName,_tmpDescription,_tmpDescription_de,_tmpDescription_en,_tmpLatitude,_tmpLongitude,_tmpIcon,_tmpIcon_name,_tmpIap_sku,_tmpPicture_name,_tmpPurchased,_tmpZoomlevel,_tmpIsGuided,_tmpPlaces)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement before performBlocking gives the connection
        // back.
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query and mapping as getAllTours. Each call builds a separate LiveData with its
   * own invalidation observer.
   */
  public override fun getAllLiveData(): LiveData<List<Tour>> {
    val _sql: String = "SELECT * FROM tour"
    // Table tour is the only table named, so writes elsewhere do not rerun this query.
    return db.invalidationTracker.createLiveData(arrayOf("tour"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDescriptionDe: Int = getColumnIndexOrThrow(_stmt, "description_de")
        val _columnIndexOfDescriptionEn: Int = getColumnIndexOrThrow(_stmt, "description_en")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfIconName: Int = getColumnIndexOrThrow(_stmt, "icon_name")
        val _columnIndexOfIapSku: Int = getColumnIndexOrThrow(_stmt, "iap_sku")
        val _columnIndexOfPictureName: Int = getColumnIndexOrThrow(_stmt, "picture_name")
        val _columnIndexOfPurchased: Int = getColumnIndexOrThrow(_stmt, "purchased")
        val _columnIndexOfZoomlevel: Int = getColumnIndexOrThrow(_stmt, "zoomlevel")
        val _columnIndexOfIsGuided: Int = getColumnIndexOrThrow(_stmt, "isGuided")
        val _columnIndexOfPlaces: Int = getColumnIndexOrThrow(_stmt, "places")
        val _result: MutableList<Tour> = mutableListOf()
        while (_stmt.step()) {
          val _item: Tour
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpDescription_de: String?
          if (_stmt.isNull(_columnIndexOfDescriptionDe)) {
            _tmpDescription_de = null
          } else {
            _tmpDescription_de = _stmt.getText(_columnIndexOfDescriptionDe)
          }
          val _tmpDescription_en: String?
          if (_stmt.isNull(_columnIndexOfDescriptionEn)) {
            _tmpDescription_en = null
          } else {
            _tmpDescription_en = _stmt.getText(_columnIndexOfDescriptionEn)
          }
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpIcon: Int
          _tmpIcon = _stmt.getLong(_columnIndexOfIcon).toInt()
          val _tmpIcon_name: String?
          if (_stmt.isNull(_columnIndexOfIconName)) {
            _tmpIcon_name = null
          } else {
            _tmpIcon_name = _stmt.getText(_columnIndexOfIconName)
          }
          val _tmpIap_sku: String?
          if (_stmt.isNull(_columnIndexOfIapSku)) {
            _tmpIap_sku = null
          } else {
            _tmpIap_sku = _stmt.getText(_columnIndexOfIapSku)
          }
          val _tmpPicture_name: String?
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPicture_name = null
          } else {
            _tmpPicture_name = _stmt.getText(_columnIndexOfPictureName)
          }
          val _tmpPurchased: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPurchased).toInt()
          _tmpPurchased = _tmp != 0
          val _tmpZoomlevel: Int
          _tmpZoomlevel = _stmt.getLong(_columnIndexOfZoomlevel).toInt()
          val _tmpIsGuided: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsGuided).toInt()
          _tmpIsGuided = _tmp_1 != 0
          val _tmpPlaces: List<Long>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPlaces)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPlaces)
          }
          _tmpPlaces = converters.fromString(_tmp_2)
          _item = Tour(_tmpId,_tmpName,_tmpDescription,_tmpDescription_de,_tmpDescription_en,_tmpLatitude,_tmpLongitude,_tmpIcon,_tmpIcon_name,_tmpIap_sku,_tmpPicture_name,_tmpPurchased,_tmpZoomlevel,_tmpIsGuided,_tmpPlaces)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL is assembled per call because the number of placeholders must equal the number of ids.
   * For three ids the text becomes SELECT * FROM tour WHERE id IN (?,?,?).
   */
  public override fun getAllByIds(ids: LongArray?): List<Tour> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM tour WHERE id IN (")
    // A null array still gets one placeholder, which is later bound to NULL. Since id IN (NULL) is
    // never true, a null array yields an empty list.
    val _inputSize: Int = if (ids == null) 1 else ids.size
    // appendPlaceholders writes _inputSize question marks separated by commas inside the
    // parentheses opened above.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The read runs once on the calling thread, read-only and outside a transaction, like getAll.
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (ids == null) {
          // The single placeholder left for the null case is bound to NULL, so no row can match.
          _stmt.bindNull(_argIndex)
        } else {
          // The ids fill placeholders 1, 2, 3 and so on in array order, and _argIndex advances
          // after each bind. This count matches the placeholders written into the SQL.
          for (_item: Long in ids) {
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
          }
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDescriptionDe: Int = getColumnIndexOrThrow(_stmt, "description_de")
        val _columnIndexOfDescriptionEn: Int = getColumnIndexOrThrow(_stmt, "description_en")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfIconName: Int = getColumnIndexOrThrow(_stmt, "icon_name")
        val _columnIndexOfIapSku: Int = getColumnIndexOrThrow(_stmt, "iap_sku")
        val _columnIndexOfPictureName: Int = getColumnIndexOrThrow(_stmt, "picture_name")
        val _columnIndexOfPurchased: Int = getColumnIndexOrThrow(_stmt, "purchased")
        val _columnIndexOfZoomlevel: Int = getColumnIndexOrThrow(_stmt, "zoomlevel")
        val _columnIndexOfIsGuided: Int = getColumnIndexOrThrow(_stmt, "isGuided")
        val _columnIndexOfPlaces: Int = getColumnIndexOrThrow(_stmt, "places")
        // IN tests membership, so duplicate ids do not duplicate rows: [5, 5] returns id 5 at most
        // once. Rows come in scan order, not in the order of ids.
        val _result: MutableList<Tour> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Tour
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpDescription_de: String?
          if (_stmt.isNull(_columnIndexOfDescriptionDe)) {
            _tmpDescription_de = null
          } else {
            _tmpDescription_de = _stmt.getText(_columnIndexOfDescriptionDe)
          }
          val _tmpDescription_en: String?
          if (_stmt.isNull(_columnIndexOfDescriptionEn)) {
            _tmpDescription_en = null
          } else {
            _tmpDescription_en = _stmt.getText(_columnIndexOfDescriptionEn)
          }
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpIcon: Int
          _tmpIcon = _stmt.getLong(_columnIndexOfIcon).toInt()
          val _tmpIcon_name: String?
          if (_stmt.isNull(_columnIndexOfIconName)) {
            _tmpIcon_name = null
          } else {
            _tmpIcon_name = _stmt.getText(_columnIndexOfIconName)
          }
          val _tmpIap_sku: String?
          if (_stmt.isNull(_columnIndexOfIapSku)) {
            _tmpIap_sku = null
          } else {
            _tmpIap_sku = _stmt.getText(_columnIndexOfIapSku)
          }
          val _tmpPicture_name: String?
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPicture_name = null
          } else {
            _tmpPicture_name = _stmt.getText(_columnIndexOfPictureName)
          }
          val _tmpPurchased: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPurchased).toInt()
          _tmpPurchased = _tmp != 0
          val _tmpZoomlevel: Int
          _tmpZoomlevel = _stmt.getLong(_columnIndexOfZoomlevel).toInt()
          val _tmpIsGuided: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsGuided).toInt()
          _tmpIsGuided = _tmp_1 != 0
          val _tmpPlaces: List<Long>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPlaces)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPlaces)
          }
          _tmpPlaces = converters.fromString(_tmp_2)
          // The loop variable is named _item_1 because _item is already taken by the for loop that
          // binds the ids.
          _item_1 = Tour(_tmpId,_tmpName,_tmpDescription,_tmpDescription_de,_tmpDescription_en,_tmpLatitude,_tmpLongitude,_tmpIcon,_tmpIcon_name,_tmpIap_sku,_tmpPicture_name,_tmpPurchased,_tmpZoomlevel,_tmpIsGuided,_tmpPlaces)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query building as getAllByIds, but the result is LiveData that reruns on writes to tour.
   * The placeholder count is fixed now, while the lambda reads the ids array on each run. Changing
   * an element of the array after this call changes which ids later reruns ask for.
   */
  public override fun getAllByIdsLiveData(ids: LongArray?): LiveData<List<Tour>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM tour WHERE id IN (")
    val _inputSize: Int = if (ids == null) 1 else ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The SQL string is built outside the lambda and reused unchanged on every rerun.
    return db.invalidationTracker.createLiveData(arrayOf("tour"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null array binds NULL on each run, so this LiveData always emits an empty list.
        if (ids == null) {
          _stmt.bindNull(_argIndex)
        } else {
          // Binding happens inside the lambda, so every rerun rebinds from the current contents of
          // ids.
          for (_item: Long in ids) {
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
          }
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDescriptionDe: Int = getColumnIndexOrThrow(_stmt, "description_de")
        val _columnIndexOfDescriptionEn: Int = getColumnIndexOrThrow(_stmt, "description_en")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfIconName: Int = getColumnIndexOrThrow(_stmt, "icon_name")
        val _columnIndexOfIapSku: Int = getColumnIndexOrThrow(_stmt, "iap_sku")
        val _columnIndexOfPictureName: Int = getColumnIndexOrThrow(_stmt, "picture_name")
        val _columnIndexOfPurchased: Int = getColumnIndexOrThrow(_stmt, "purchased")
        val _columnIndexOfZoomlevel: Int = getColumnIndexOrThrow(_stmt, "zoomlevel")
        val _columnIndexOfIsGuided: Int = getColumnIndexOrThrow(_stmt, "isGuided")
        val _columnIndexOfPlaces: Int = getColumnIndexOrThrow(_stmt, "places")
        val _result: MutableList<Tour> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Tour
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpDescription_de: String?
          if (_stmt.isNull(_columnIndexOfDescriptionDe)) {
            _tmpDescription_de = null
          } else {
            _tmpDescription_de = _stmt.getText(_columnIndexOfDescriptionDe)
          }
          val _tmpDescription_en: String?
          if (_stmt.isNull(_columnIndexOfDescriptionEn)) {
            _tmpDescription_en = null
          } else {
            _tmpDescription_en = _stmt.getText(_columnIndexOfDescriptionEn)
          }
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpIcon: Int
          _tmpIcon = _stmt.getLong(_columnIndexOfIcon).toInt()
          val _tmpIcon_name: String?
          if (_stmt.isNull(_columnIndexOfIconName)) {
            _tmpIcon_name = null
          } else {
            _tmpIcon_name = _stmt.getText(_columnIndexOfIconName)
          }
          val _tmpIap_sku: String?
          if (_stmt.isNull(_columnIndexOfIapSku)) {
            _tmpIap_sku = null
          } else {
            _tmpIap_sku = _stmt.getText(_columnIndexOfIapSku)
          }
          val _tmpPicture_name: String?
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPicture_name = null
          } else {
            _tmpPicture_name = _stmt.getText(_columnIndexOfPictureName)
          }
          val _tmpPurchased: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPurchased).toInt()
          _tmpPurchased = _tmp != 0
          val _tmpZoomlevel: Int
          _tmpZoomlevel = _stmt.getLong(_columnIndexOfZoomlevel).toInt()
          val _tmpIsGuided: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsGuided).toInt()
          _tmpIsGuided = _tmp_1 != 0
          val _tmpPlaces: List<Long>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPlaces)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPlaces)
          }
          _tmpPlaces = converters.fromString(_tmp_2)
          // Each matching row becomes a Tour and is added to the list emitted for this run.
          _item_1 = Tour(_tmpId,_tmpName,_tmpDescription,_tmpDescription_de,_tmpDescription_en,_tmpLatitude,_tmpLongitude,_tmpIcon,_tmpIcon_name,_tmpIap_sku,_tmpPicture_name,_tmpPurchased,_tmpZoomlevel,_tmpIsGuided,_tmpPlaces)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A suspending one-shot lookup that returns the first row whose id matches, or null. It runs
   * read-only and outside a transaction.
   */
  public override suspend fun getById(id: String): Tour? {
    val _sql: String = "SELECT * FROM tour WHERE id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Unlike getTourByID, which binds a Long, this binds the id as text, because the parameter
        // is a String.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDescriptionDe: Int = getColumnIndexOrThrow(_stmt, "description_de")
        val _columnIndexOfDescriptionEn: Int = getColumnIndexOrThrow(_stmt, "description_en")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfIconName: Int = getColumnIndexOrThrow(_stmt, "icon_name")
        val _columnIndexOfIapSku: Int = getColumnIndexOrThrow(_stmt, "iap_sku")
        val _columnIndexOfPictureName: Int = getColumnIndexOrThrow(_stmt, "picture_name")
        val _columnIndexOfPurchased: Int = getColumnIndexOrThrow(_stmt, "purchased")
        val _columnIndexOfZoomlevel: Int = getColumnIndexOrThrow(_stmt, "zoomlevel")
        val _columnIndexOfIsGuided: Int = getColumnIndexOrThrow(_stmt, "isGuided")
        val _columnIndexOfPlaces: Int = getColumnIndexOrThrow(_stmt, "places")
        // Only the first row is read when step() succeeds. Otherwise the result stays null.
        val _result: Tour?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpDescription_de: String?
          if (_stmt.isNull(_columnIndexOfDescriptionDe)) {
            _tmpDescription_de = null
          } else {
            _tmpDescription_de = _stmt.getText(_columnIndexOfDescriptionDe)
          }
          val _tmpDescription_en: String?
          if (_stmt.isNull(_columnIndexOfDescriptionEn)) {
            _tmpDescription_en = null
          } else {
            _tmpDescription_en = _stmt.getText(_columnIndexOfDescriptionEn)
          }
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpIcon: Int
          _tmpIcon = _stmt.getLong(_columnIndexOfIcon).toInt()
          val _tmpIcon_name: String?
          if (_stmt.isNull(_columnIndexOfIconName)) {
            _tmpIcon_name = null
          } else {
            _tmpIcon_name = _stmt.getText(_columnIndexOfIconName)
          }
          val _tmpIap_sku: String?
          if (_stmt.isNull(_columnIndexOfIapSku)) {
            _tmpIap_sku = null
          } else {
            _tmpIap_sku = _stmt.getText(_columnIndexOfIapSku)
          }
          val _tmpPicture_name: String?
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPicture_name = null
          } else {
            _tmpPicture_name = _stmt.getText(_columnIndexOfPictureName)
          }
          val _tmpPurchased: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPurchased).toInt()
          _tmpPurchased = _tmp != 0
          val _tmpZoomlevel: Int
          _tmpZoomlevel = _stmt.getLong(_columnIndexOfZoomlevel).toInt()
          val _tmpIsGuided: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsGuided).toInt()
          _tmpIsGuided = _tmp_1 != 0
          val _tmpPlaces: List<Long>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPlaces)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPlaces)
          }
          _tmpPlaces = converters.fromString(_tmp_2)
          // The row maps to a Tour the same way as in the other readers.
          _result = Tour(_tmpId,_tmpName,_tmpDescription,_tmpDescription_de,_tmpDescription_en,_tmpLatitude,_tmpLongitude,_tmpIcon,_tmpIcon_name,_tmpIap_sku,_tmpPicture_name,_tmpPurchased,_tmpZoomlevel,_tmpIsGuided,_tmpPlaces)
        } else {
          // An absent id returns null to the suspending caller instead of throwing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow of all tours. It runs the query when collected and again whenever table tour is
   * invalidated. The false argument keeps each run outside a transaction.
   */
  public override fun getAllFlow(): Flow<List<Tour>> {
    val _sql: String = "SELECT * FROM tour"
    // Table tour is the only table watched. Each emission is a freshly built list.
    return createFlow(db, false, arrayOf("tour")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDescriptionDe: Int = getColumnIndexOrThrow(_stmt, "description_de")
        val _columnIndexOfDescriptionEn: Int = getColumnIndexOrThrow(_stmt, "description_en")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfIconName: Int = getColumnIndexOrThrow(_stmt, "icon_name")
        val _columnIndexOfIapSku: Int = getColumnIndexOrThrow(_stmt, "iap_sku")
        val _columnIndexOfPictureName: Int = getColumnIndexOrThrow(_stmt, "picture_name")
        val _columnIndexOfPurchased: Int = getColumnIndexOrThrow(_stmt, "purchased")
        val _columnIndexOfZoomlevel: Int = getColumnIndexOrThrow(_stmt, "zoomlevel")
        val _columnIndexOfIsGuided: Int = getColumnIndexOrThrow(_stmt, "isGuided")
        val _columnIndexOfPlaces: Int = getColumnIndexOrThrow(_stmt, "places")
        // Each rerun starts from an empty list, so an emission holds only the rows present at that
        // moment.
        val _result: MutableList<Tour> = mutableListOf()
        while (_stmt.step()) {
          val _item: Tour
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpDescription_de: String?
          if (_stmt.isNull(_columnIndexOfDescriptionDe)) {
            _tmpDescription_de = null
          } else {
            _tmpDescription_de = _stmt.getText(_columnIndexOfDescriptionDe)
          }
          val _tmpDescription_en: String?
          if (_stmt.isNull(_columnIndexOfDescriptionEn)) {
            _tmpDescription_en = null
          } else {
            _tmpDescription_en = _stmt.getText(_columnIndexOfDescriptionEn)
          }
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpIcon: Int
          _tmpIcon = _stmt.getLong(_columnIndexOfIcon).toInt()
          val _tmpIcon_name: String?
          if (_stmt.isNull(_columnIndexOfIconName)) {
            _tmpIcon_name = null
          } else {
            _tmpIcon_name = _stmt.getText(_columnIndexOfIconName)
          }
          val _tmpIap_sku: String?
          if (_stmt.isNull(_columnIndexOfIapSku)) {
            _tmpIap_sku = null
          } else {
            _tmpIap_sku = _stmt.getText(_columnIndexOfIapSku)
          }
          val _tmpPicture_name: String?
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPicture_name = null
          } else {
            _tmpPicture_name = _stmt.getText(_columnIndexOfPictureName)
          }
          val _tmpPurchased: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPurchased).toInt()
          _tmpPurchased = _tmp != 0
          val _tmpZoomlevel: Int
          _tmpZoomlevel = _stmt.getLong(_columnIndexOfZoomlevel).toInt()
          val _tmpIsGuided: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsGuided).toInt()
          _tmpIsGuided = _tmp_1 != 0
          val _tmpPlaces: List<Long>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPlaces)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPlaces)
          }
          _tmpPlaces = converters.fromString(_tmp_2)
          // Mapping is identical to the other list readers.
          _item = Tour(_tmpId,_tmpName,_tmpDescription,_tmpDescription_de,_tmpDescription_en,_tmpLatitude,_tmpLongitude,_tmpIcon,_tmpIcon_name,_tmpIap_sku,_tmpPicture_name,_tmpPurchased,_tmpZoomlevel,_tmpIsGuided,_tmpPlaces)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed after every emission's query, including one that throws.
        _stmt.close()
      }
    }
  }

  /**
   * The suspending counterpart of getAll. It reads once, read-only and outside a transaction, and
   * returns a list that later writes do not update.
   */
  public override suspend fun getAllSusp(): List<Tour> {
    val _sql: String = "SELECT * FROM tour"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDescriptionDe: Int = getColumnIndexOrThrow(_stmt, "description_de")
        val _columnIndexOfDescriptionEn: Int = getColumnIndexOrThrow(_stmt, "description_en")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfIconName: Int = getColumnIndexOrThrow(_stmt, "icon_name")
        val _columnIndexOfIapSku: Int = getColumnIndexOrThrow(_stmt, "iap_sku")
        val _columnIndexOfPictureName: Int = getColumnIndexOrThrow(_stmt, "picture_name")
        val _columnIndexOfPurchased: Int = getColumnIndexOrThrow(_stmt, "purchased")
        val _columnIndexOfZoomlevel: Int = getColumnIndexOrThrow(_stmt, "zoomlevel")
        val _columnIndexOfIsGuided: Int = getColumnIndexOrThrow(_stmt, "isGuided")
        val _columnIndexOfPlaces: Int = getColumnIndexOrThrow(_stmt, "places")
        val _result: MutableList<Tour> = mutableListOf()
        while (_stmt.step()) {
          val _item: Tour
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpDescription_de: String?
          if (_stmt.isNull(_columnIndexOfDescriptionDe)) {
            _tmpDescription_de = null
          } else {
            _tmpDescription_de = _stmt.getText(_columnIndexOfDescriptionDe)
          }
          val _tmpDescription_en: String?
          if (_stmt.isNull(_columnIndexOfDescriptionEn)) {
            _tmpDescription_en = null
          } else {
            _tmpDescription_en = _stmt.getText(_columnIndexOfDescriptionEn)
          }
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpIcon: Int
          _tmpIcon = _stmt.getLong(_columnIndexOfIcon).toInt()
          val _tmpIcon_name: String?
          if (_stmt.isNull(_columnIndexOfIconName)) {
            _tmpIcon_name = null
          } else {
            _tmpIcon_name = _stmt.getText(_columnIndexOfIconName)
          }
          val _tmpIap_sku: String?
          if (_stmt.isNull(_columnIndexOfIapSku)) {
            _tmpIap_sku = null
          } else {
            _tmpIap_sku = _stmt.getText(_columnIndexOfIapSku)
          }
          val _tmpPicture_name: String?
          if (_stmt.isNull(_columnIndexOfPictureName)) {
            _tmpPicture_name = null
          } else {
            _tmpPicture_name = _stmt.getText(_columnIndexOfPictureName)
          }
          val _tmpPurchased: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPurchased).toInt()
          _tmpPurchased = _tmp != 0
          val _tmpZoomlevel: Int
          _tmpZoomlevel = _stmt.getLong(_columnIndexOfZoomlevel).toInt()
          val _tmpIsGuided: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsGuided).toInt()
          _tmpIsGuided = _tmp_1 != 0
          val _tmpPlaces: List<Long>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPlaces)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPlaces)
          }
          _tmpPlaces = converters.fromString(_tmp_2)
          // Each row becomes a Tour and is added in scan order.
          _item = Tour(_tmpId,_tmpName,_tmpDescription,_tmpDescription_de,_tmpDescription_en,_tmpLatitude,_tmpLongitude,_tmpIcon,_tmpIcon_name,_tmpIap_sku,_tmpPicture_name,_tmpPurchased,_tmpZoomlevel,_tmpIsGuided,_tmpPlaces)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row whose id matches the given String, inside a write transaction. When nothing
   * matches, no row changes and no error is raised.
   */
  public override suspend fun deleteByID(id: String) {
    val _sql: String = "DELETE FROM tour WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The String id is bound as text at placeholder 1, as in getById.
        _stmt.bindText(_argIndex, id)
        // A DELETE produces no rows, so one step() runs it to completion. Its return value is not
        // needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every tour in one statement inside a write transaction. LiveData and Flow readers
   * watching table tour then rerun, and getAllTours, for example, emits an empty list.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM tour"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Without a WHERE clause, this single step() clears the whole table.
        _stmt.step()
      } finally {
        // The statement is closed whether or not the delete succeeded.
        _stmt.close()
      }
    }
  }

  /**
   * Holds the one static member of this class.
   */
  public companion object {
    /**
     * Returns an empty list, since this class creates its own Converters instance at field
     * initialization.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
