/*
 * Implements the place-manager contract over a Room database named aerslabelgir-database. The read
 * methods hand back DAO LiveData directly, so observers see rows as soon as init has stored the
 * backend list. init fetches through BackendManager and inserts the result on an IO coroutine
 * before reporting success. reset deletes the database file, and close shuts the Room instance.
 */
package de.brarifen.android.aerslabelgir.managers

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.room.Room
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.aerslabelgir.R
import de.brarifen.android.aerslabelgir.model.AerslabelgirDao
import de.brarifen.android.aerslabelgir.model.AppDatabase
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.managers.IPlaceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RoomAerslabelgirManager(context: Context): IPlaceManager {

    /**
     * The file name must match the one deleted in reset.
     */
    private val db: AppDatabase = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "aerslabelgir-database")
        .build()

    private val aerslabelgirDao: AerslabelgirDao = db.aerslabelgirDao()


    override fun getAllLiveData(type: String?): LiveData<out Any> {
        return aerslabelgirDao.getAllLiveData()
    }

    override fun getLiveData(id: Long, type: String?): LiveData<out Any> {
        // A single id is wrapped in a one-element array so it can reuse the list query of the
        // overload below.
        return aerslabelgirDao.loadAllByIdsLiveData(longArrayOf(id))
    }

    override fun getLiveData(ids: LongArray, type: String?): LiveData<*> {
        return aerslabelgirDao.loadAllByIdsLiveData(ids)
    }

    override fun getCount(type: String?): LiveData<Int>? {
        return aerslabelgirDao.count()
    }

    /**
     * Delegates to getAllLiveData, so it yields the same full set as that method.
     */
    override fun getNearby(coordinates: LatLng, radius: Int): LiveData<out Any> {
        return getAllLiveData("")
    }

    override fun reset(context: Context, vararg type: String?) {
        try {
            context.deleteDatabase("aerslabelgir-database")
        } catch (e: Exception) {
            Log.e("MonaLisaApp", "", e)
        }
    }

    override fun init(context: Context?, cb: BaseModule.Callback?, vararg type: String?) {
        // A null context throws at the !! before any request is made.
        val backendManager = BackendManager(context?.getString(R.string.backend_base_url)!!)

        backendManager.getAerslabelgirs(
            onResponse = { aerslabelgir ->
                CoroutineScope(Dispatchers.IO).launch {
                    aerslabelgirDao.insertAll(aerslabelgir)
                    Log.d("MonaLisaApp", "Fetched & stored ${aerslabelgir.size} aerslabelgir")
                    // Success is reported only after insertAll returns, and it is reported from
                    // the IO thread rather than the main thread.
                    cb?.onSuccess(null)
                }
            },
            onFailure = { e ->
                Log.e("MonaLisaApp", "Unable to fetch aerslabelgir", e)
                cb?.onFailure(null)
            }
        )
    }

    override fun close() {
        db.close()
    }

}
