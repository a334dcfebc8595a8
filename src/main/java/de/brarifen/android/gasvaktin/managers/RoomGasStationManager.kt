/*
 * Serves gas station data from a Room database through IPlaceManager and refreshes that database
 * from the backend at most every four hours. init compares a timestamp in SharedPreferences with
 * UPDATE_FREQUENCY. When the data is stale, it fetches through BackendManager, inserts the result
 * on a GlobalScope IO coroutine and only then stores the new timestamp, so a failed fetch or
 * insert leaves the data due again. The read methods return DAO LiveData and ignore their type
 * argument, and reset deletes the database file and the timestamp.
 */
package de.brarifen.android.gasvaktin.managers

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.room.Room
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.managers.IPlaceManager
import de.brarifen.android.gasvaktin.R
import de.brarifen.android.gasvaktin.database.AppDatabase
import de.brarifen.android.gasvaktin.model.GasStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RoomGasStationManager(private val context: Context) : IPlaceManager {

    /**
     * Built on first access; fallbackToDestructiveMigration drops and recreates tables on a schema
     * version change.
     */
    private val mDb: AppDatabase by lazy {
        Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
            .fallbackToDestructiveMigration()
            .build()
    }

    private val mSharedPreferences: SharedPreferences

    init {
        // The file name is the package name plus ".GASVAKTIN"; mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences = context.getSharedPreferences(context.packageName + "." + MODULE_NAME.uppercase(), 0)
    }

    @Synchronized
    private fun getDatabase(): AppDatabase {
        return mDb
    }

    override fun getAllLiveData(type: String?): LiveData<*> {
        return getDatabase().gasStationDao().getAllLiveData()
    }

    override fun getLiveData(id: Long, type: String?): LiveData<*> {
        return getDatabase().gasStationDao().getLiveData(id)
    }

    override fun getLiveData(ids: LongArray, type: String?): LiveData<*> {
        // The liveData builder runs the DAO call on the IO dispatcher and emits its result once.
        return liveData(Dispatchers.IO) { emit(getDatabase().gasStationDao().getLiveData(ids)) }
    }

    override fun getCount(type: String?): LiveData<Int?> {
        return getDatabase().gasStationDao().count() as LiveData<Int?>
    }

    override fun getNearby(coordinates: LatLng?, radius: Int): LiveData<*> {
        // Coordinates and radius are ignored, so every stored station is returned.
        return getAllLiveData("")
    }

    override fun reset(context: Context, vararg type: String) {
        context.deleteDatabase(DB_NAME)
        // Clearing removes LAST_UPDATE, which then reads as 0, so the next init fetches again.
        mSharedPreferences.edit().clear().apply()
    }

    override fun init(context: Context?, cb: BaseModule.Callback?, vararg type: String) {
        // With no context nothing can be fetched, yet the callback still reports success.
        if (context == null) {
            cb?.onSuccess(null)
            return
        }
        val requiredRefreshInMS = UPDATE_FREQUENCY
        val lastUpdate = mSharedPreferences.getLong(LAST_UPDATE, 0)
        // Example: after reset, lastUpdate is 0, so diff is the current epoch time, far above
        // 14,400,000, and a fetch runs; an update one hour ago gives 3,600,000 and skips it.
        val diff = System.currentTimeMillis() - lastUpdate
        if (diff >= requiredRefreshInMS) {
            BackendManager(context.getString(R.string.backend_base_url)).getGasstations(
                    { gasStations: List<GasStation> ->
                        GlobalScope.launch(Dispatchers.IO) {
                            // Store places
                            try {
                                // onResponse arrives on the main thread, so the insert is moved to
                                // IO; the timestamp is written only after it succeeds.
                                getDatabase().gasStationDao().insertAll(gasStations)
                                Log.i("MonaLisaApp", "RoomGasStationManager::onResponse: Done fetching gas stations")
                                mSharedPreferences.edit().putLong(LAST_UPDATE, System.currentTimeMillis()).apply()
                                cb?.onSuccess(null)
                            } catch (e: Exception) {
                                cb?.onFailure(null)
                                Log.e("MonaLisaApp", "RoomGasStationManager::init: Error inserting places: $e")
                                (context.applicationContext as BaseApp).gaTrackEvent("Error", "RoomGasStationManager::init", "Error inserting places: " + e.message)
                            }
                        }
                    }) {
                // This trailing lambda is onFailure and runs for any IOException from the fetch,
                // including timeouts and HTTP errors.
                cb?.onFailure(null)
                Log.e("MonaLisaApp", "RoomGasStationManager::init: Response body was null")
                (context.applicationContext as BaseApp).gaTrackEvent("Error", "RoomGasStationManager::init", "Response body was null")
            }
        } else {
            // The data is fresh enough, so success is reported without any network call.
            cb?.onSuccess(null)
            Log.i("MonaLisaApp", "RoomGasStationManager::init: Not updating.")
        }
    }

    override fun close() {
        // Going through getDatabase forces the lazy database to be built if it was not yet opened.
        getDatabase().close()
    }

    companion object {
        private const val DB_NAME = "GASVAKTIN_v2"
        private const val MODULE_NAME = "GASVAKTIN"
        private const val UPDATE_FREQUENCY = 14400000L // 4 hours
        private const val LAST_UPDATE = "LAST_UPDATE"
    }
}
