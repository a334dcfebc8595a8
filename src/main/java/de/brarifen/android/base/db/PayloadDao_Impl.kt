/*
 * Implements PayloadDao over the RoomDatabase passed in. insert binds every Payload field to one
 * prepared INSERT and runs as a blocking write inside a transaction. getAllFlow runs the
 * newest-first SELECT and rebuilds Payload objects row by row, running again whenever Room reports
 * a change to Payload, such as one of those inserts. The SKU list passes through this class's own
 * Converters in both directions. Column names and bind order must stay in step with the table
 * NotificationDatabase_Impl creates.
 */
package de.brarifen.android.base.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import de.brarifen.android.base.model.Payload
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION"])
public class PayloadDao_Impl(
  __db: RoomDatabase,
) : PayloadDao {
  private val __db: RoomDatabase

  /**
   * The INSERT statement and how one Payload fills its twenty parameters; built once in init.
   */
  private val __insertAdapterOfPayload: EntityInsertAdapter<Payload>

  /**
   * A converter instance of its own, which is why getRequiredConverters can stay empty.
   */
  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    this.__insertAdapterOfPayload = object : EntityInsertAdapter<Payload>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id. For
      // example, a Payload with id 0 is stored under a fresh id, while id 7 is kept, and if row 7
      // exists, OR ABORT makes the insert fail.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `Payload` (`id`,`type`,`title`,`text`,`lang`,`delay_if_notifications_disabled`,`show_only_when_in_country`,`screen`,`story_url`,`placeID`,`blogpage_id`,`blogpost_id`,`extra_url`,`inviter`,`invitee`,`skus_bought_by_invitee`,`image_url`,`confirmations`,`booking_hotel_id`,`experience_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Payload) {
        // Parameter numbers follow the column list: 1 is id, 20 is experience_id. id is always
        // bound as a number, even 0, since nullif handles it.
        statement.bindLong(1, entity.id)
        val _tmptype: String? = entity.type
        // Each nullable field binds SQL NULL when unset rather than a value.
        if (_tmptype == null) statement.bindNull(2) else statement.bindText(2, _tmptype)
        val _tmptitle: String? = entity.title
        if (_tmptitle == null) statement.bindNull(3) else statement.bindText(3, _tmptitle)
        val _tmptext: String? = entity.text
        if (_tmptext == null) statement.bindNull(4) else statement.bindText(4, _tmptext)
        val _tmplang: String? = entity.lang
        if (_tmplang == null) statement.bindNull(5) else statement.bindText(5, _tmplang)
        // Booleans become 1 or 0 for the NOT NULL columns; when read back, any non-zero value is
        // true.
        statement.bindLong(6, if (entity.delay_if_notifications_disabled) 1L else 0L)
        statement.bindLong(7, if (entity.show_only_when_in_country) 1L else 0L)
        val _tmpscreen: String? = entity.screen
        if (_tmpscreen == null) statement.bindNull(8) else statement.bindText(8, _tmpscreen)
        val _tmpstory_url: String? = entity.story_url
        if (_tmpstory_url == null) statement.bindNull(9) else statement.bindText(9, _tmpstory_url)
        val _tmpplaceID = entity.placeID
        // Numbers are widened with toLong() because SQLite binds integers only as 64-bit values.
        if (_tmpplaceID == null) statement.bindNull(10) else statement.bindLong(10, _tmpplaceID.toLong())
        val _tmpblogpage_id = entity.blogpage_id
        if (_tmpblogpage_id == null) statement.bindNull(11) else statement.bindLong(11, _tmpblogpage_id.toLong())
        val _tmpblogpost_id = entity.blogpost_id
        if (_tmpblogpost_id == null) statement.bindNull(12) else statement.bindLong(12, _tmpblogpost_id.toLong())
        val _tmpextra_url: String? = entity.extra_url
        if (_tmpextra_url == null) statement.bindNull(13) else statement.bindText(13, _tmpextra_url)
        val _tmpinviter: String? = entity.inviter
        if (_tmpinviter == null) statement.bindNull(14) else statement.bindText(14, _tmpinviter)
        val _tmpinvitee: String? = entity.invitee
        if (_tmpinvitee == null) statement.bindNull(15) else statement.bindText(15, _tmpinvitee)
        // The list becomes JSON text, e.g. ["a","b"]; a null list binds NULL.
        val _tmpskus_bought_by_invitee: String? = __converters.fromList(entity.skus_bought_by_invitee)
        if (_tmpskus_bought_by_invitee == null) statement.bindNull(16) else statement.bindText(16, _tmpskus_bought_by_invitee)
        val _tmpimage_url: String? = entity.image_url
        if (_tmpimage_url == null) statement.bindNull(17) else statement.bindText(17, _tmpimage_url)
        val _tmpconfirmations = entity.confirmations
        if (_tmpconfirmations == null) statement.bindNull(18) else statement.bindLong(18, _tmpconfirmations.toLong())
        val _tmpbooking_hotel_id = entity.booking_hotel_id
        if (_tmpbooking_hotel_id == null) statement.bindNull(19) else statement.bindLong(19, _tmpbooking_hotel_id.toLong())
        val _tmpexperience_id = entity.experience_id
        if (_tmpexperience_id == null) statement.bindNull(20) else statement.bindLong(20, _tmpexperience_id.toLong())
      }
    }
  }

  /**
   * Blocks the calling thread. false marks a write, and true wraps it in a transaction, so the
   * invalidation tracker sees the change and open flows query again.
   */
  public override fun insert(payload: Payload): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfPayload.insert(_connection, payload)
  }

  public override fun getAllFlow(): Flow<List<Payload>> {
    val _sql: String = "SELECT * FROM Payload ORDER BY id DESC"
    // false runs the query outside a transaction. "Payload" is the table whose changes make the
    // flow run this block again and emit a fresh list.
    return createFlow(__db, false, arrayOf("Payload")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so the order of SELECT * doesn't matter, and a missing
        // column throws instead of being read wrongly.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfLang: Int = getColumnIndexOrThrow(_stmt, "lang")
        val _columnIndexOfDelay_if_notifications_disabled: Int = getColumnIndexOrThrow(_stmt, "delay_if_notifications_disabled")
        val _columnIndexOfShow_only_when_in_country: Int = getColumnIndexOrThrow(_stmt, "show_only_when_in_country")
        val _columnIndexOfScreen: Int = getColumnIndexOrThrow(_stmt, "screen")
        val _columnIndexOfStory_url: Int = getColumnIndexOrThrow(_stmt, "story_url")
        val _columnIndexOfPlaceID: Int = getColumnIndexOrThrow(_stmt, "placeID")
        val _columnIndexOfBlogpage_id: Int = getColumnIndexOrThrow(_stmt, "blogpage_id")
        val _columnIndexOfBlogpost_id: Int = getColumnIndexOrThrow(_stmt, "blogpost_id")
        val _columnIndexOfExtra_url: Int = getColumnIndexOrThrow(_stmt, "extra_url")
        val _columnIndexOfInviter: Int = getColumnIndexOrThrow(_stmt, "inviter")
        val _columnIndexOfInvitee: Int = getColumnIndexOrThrow(_stmt, "invitee")
        val _columnIndexOfSkus_bought_by_invitee: Int = getColumnIndexOrThrow(_stmt, "skus_bought_by_invitee")
        val _columnIndexOfImage_url: Int = getColumnIndexOrThrow(_stmt, "image_url")
        val _columnIndexOfConfirmations: Int = getColumnIndexOrThrow(_stmt, "confirmations")
        val _columnIndexOfBooking_hotel_id: Int = getColumnIndexOrThrow(_stmt, "booking_hotel_id")
        val _columnIndexOfExperience_id: Int = getColumnIndexOrThrow(_stmt, "experience_id")
        val _result: MutableList<Payload> = mutableListOf()
        // step() moves one row on and returns false after the last one, so an empty table yields
        // an empty list, never null.
        while (_stmt.step()) {
          // Payload needs a no-argument constructor and settable properties, since each row is
          // filled field by field.
          val _item = Payload()
          _item.id = _stmt.getLong(_columnIndexOfId)
          _item.type = if (_stmt.isNull(_columnIndexOfType)) null else _stmt.getText(_columnIndexOfType)
          _item.title = if (_stmt.isNull(_columnIndexOfTitle)) null else _stmt.getText(_columnIndexOfTitle)
          _item.text = if (_stmt.isNull(_columnIndexOfText)) null else _stmt.getText(_columnIndexOfText)
          _item.lang = if (_stmt.isNull(_columnIndexOfLang)) null else _stmt.getText(_columnIndexOfLang)
          // toInt() != 0, so 1 reads as true and 0 as false.
          _item.delay_if_notifications_disabled = _stmt.getLong(_columnIndexOfDelay_if_notifications_disabled).toInt() != 0
          _item.show_only_when_in_country = _stmt.getLong(_columnIndexOfShow_only_when_in_country).toInt() != 0
          _item.screen = if (_stmt.isNull(_columnIndexOfScreen)) null else _stmt.getText(_columnIndexOfScreen)
          _item.story_url = if (_stmt.isNull(_columnIndexOfStory_url)) null else _stmt.getText(_columnIndexOfStory_url)
          // Each nullable column is checked with isNull first, because getLong would turn NULL
          // into 0.
          _item.placeID = if (_stmt.isNull(_columnIndexOfPlaceID)) null else _stmt.getLong(_columnIndexOfPlaceID)
          _item.blogpage_id = if (_stmt.isNull(_columnIndexOfBlogpage_id)) null else _stmt.getLong(_columnIndexOfBlogpage_id)
          _item.blogpost_id = if (_stmt.isNull(_columnIndexOfBlogpost_id)) null else _stmt.getLong(_columnIndexOfBlogpost_id)
          _item.extra_url = if (_stmt.isNull(_columnIndexOfExtra_url)) null else _stmt.getText(_columnIndexOfExtra_url)
          _item.inviter = if (_stmt.isNull(_columnIndexOfInviter)) null else _stmt.getText(_columnIndexOfInviter)
          _item.invitee = if (_stmt.isNull(_columnIndexOfInvitee)) null else _stmt.getText(_columnIndexOfInvitee)
          // NULL stays a null list; stored JSON is parsed back into strings.
          _item.skus_bought_by_invitee = __converters.toList(if (_stmt.isNull(_columnIndexOfSkus_bought_by_invitee)) null else _stmt.getText(_columnIndexOfSkus_bought_by_invitee))
          _item.image_url = if (_stmt.isNull(_columnIndexOfImage_url)) null else _stmt.getText(_columnIndexOfImage_url)
          // The only integer column narrowed to Int; the others stay Long.
          _item.confirmations = if (_stmt.isNull(_columnIndexOfConfirmations)) null else _stmt.getLong(_columnIndexOfConfirmations).toInt()
          _item.booking_hotel_id = if (_stmt.isNull(_columnIndexOfBooking_hotel_id)) null else _stmt.getLong(_columnIndexOfBooking_hotel_id)
          _item.experience_id = if (_stmt.isNull(_columnIndexOfExperience_id)) null else _stmt.getLong(_columnIndexOfExperience_id)
          _result.add(_item)
        }
        // This list is what the flow emits for this run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty: Room supplies no converter from outside; see __converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
