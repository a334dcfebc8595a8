/*
 * Implements IPlaceManager over the post DAO of the Room AppDatabase and hands out its queries as
 * LiveData. getDatabase is synchronized and mDb is volatile, so the lazy open-or-reopen check runs
 * on one thread at a time and the result is visible to other threads. Arguments naming a type or
 * location are ignored. reset deletes the shared "blogcontent" database and its preferences.
 */
package de.brarifen.android.blogposts.managers

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.managers.IPlaceManager
import de.brarifen.android.blogposts.database.AppDatabase
import java.util.Locale

class RoomPostManager (private val context: Context) : IPlaceManager {

    private val NAME: String = "blogcontent"

    /**
     * Resolves to the same preferences file as RoomCategoryManager, so a reset on either manager
     * clears both.
     */
    private val mSharedPreferences = context.getSharedPreferences(context.packageName + "." + NAME.uppercase(Locale.ROOT), Context.MODE_PRIVATE)
    @Volatile private var mDb: AppDatabase? = null

    @Synchronized private fun getDatabase() : AppDatabase {
        // Obtains a new instance when none is held or the current one is no longer open, for
        // example after it has been closed elsewhere.
        if (mDb == null || mDb?.isOpen == false) { mDb = AppDatabase.getInstance(context) }
        return mDb!!
    }

    override fun init(context: Context?, cb: BaseModule.Callback?, vararg type: String) {
        // Nothing to initialise
    }

    override fun getAllLiveData(type: String?): LiveData<*> {
        return getDatabase().postDao().getAllWithPositionLiveData()
    }

    override fun getLiveData(id: Long, type: String?): LiveData<*> {
        return getDatabase().postDao().getAllByIdsLiveData(longArrayOf(id))
    }

    override fun getLiveData(ids: LongArray?, type: String?): LiveData<*> {
        ids?.let { return getDatabase().postDao().getAllByIdsLiveData(it) }
        // With null ids, the returned LiveData never emits.
        return MutableLiveData<List<Any>>()
    }

    override fun getCount(type: String?): LiveData<Int?> {
        return getDatabase().postDao().count() as LiveData<Int?>
    }

    override fun getNearby(coordinates: LatLng?, radius: Int): LiveData<*> {
        // Ignores coordinates and radius and returns all posts.
        return getAllLiveData("")
    }

    override fun reset(context: Context, vararg type: String) {
        context.deleteDatabase(NAME)
        mSharedPreferences.edit().clear().apply()
    }

    override fun close() {
        // Logs only; the database is left open.
        Log.e("MonaLisaApp", "RoomPostManager::close: Should not be called…")
    }
}
