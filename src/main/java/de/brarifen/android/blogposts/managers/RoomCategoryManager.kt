/*
 * Implements IPlaceManager on top of the category DAO of the Room AppDatabase and returns its
 * queries as LiveData. Every query goes through getDatabase, which obtains the database lazily and
 * again whenever it is found closed. The type arguments, coordinates and radius are ignored. reset
 * deletes the "blogcontent" database and clears this manager's preferences; init does nothing and
 * close only logs.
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

class RoomCategoryManager(context: Context) : IPlaceManager {

    private var mDb: AppDatabase? = null
    private val NAME: String = "blogcontent"
    private val mContext = context
    /**
     * Builds the name from the package name plus ".BLOGCONTENT". Locale.ROOT keeps the uppercase
     * result independent of the device locale.
     */
    private val mSharedPreferences = mContext.getSharedPreferences(context.packageName + "." + NAME.uppercase(Locale.ROOT), Context.MODE_PRIVATE)

    private fun getDatabase() : AppDatabase {
        // Calls getInstance again when no instance is held or the held one reports it is not open.
        if (mDb == null || mDb?.isOpen == false) { mDb = AppDatabase.getInstance(mContext) }
        return mDb!!
    }

    override fun init(context: Context?, cb: BaseModule.Callback?, vararg type: String) {
        // Nothing to initialise
    }

    override fun getAllLiveData(type: String?): LiveData<*> {
        return getDatabase().categoryDao().getAllLiveData()
    }

    override fun getLiveData(id: Long, type: String?): LiveData<*> {
        return getDatabase().categoryDao().getAllByIdsLiveData(longArrayOf(id))
    }

    override fun getLiveData(ids: LongArray?, type: String?): LiveData<*> {
        ids?.let { return getDatabase().categoryDao().getAllByIdsLiveData(it) }
        // Null ids yield a MutableLiveData that has no value set, so its observers never receive
        // an emission.
        return MutableLiveData<List<Any>>()
    }

    override fun getCount(type: String?): LiveData<Int?> {
        return getDatabase().categoryDao().count() as LiveData<Int?>
    }

    override fun getNearby(coordinates: LatLng?, radius: Int): LiveData<*> {
        // Returns every category regardless of location.
        return getAllLiveData("")
    }

    override fun reset(context: Context, vararg type: String) {
        // RoomPostManager uses the same NAME, so this also removes the database that manager
        // reads.
        context.deleteDatabase(NAME)
        mSharedPreferences.edit().clear().apply()
    }

    override fun close() {
        Log.e("MonaLisaApp", "RoomCategoryManager::close: Should not be called…")
    }
}
