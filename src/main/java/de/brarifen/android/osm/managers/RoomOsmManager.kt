/*
 * Keeps a local Room cache of OSM places behind the IPlaceManager interface. Read methods return
 * LiveData queries from the place DAO, or an empty LiveData that never emits if the database is
 * locked. init runs on a background coroutine: it counts stored rows for a type key and fetches
 * from the backend when there are none or the shared last-update time is at least five days old.
 * It then tags and inserts the results, records the time and reports to the callback. reset
 * deletes the database file and clears the preferences, so the next init fetches again.
 */
package de.brarifen.android.osm.managers

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabaseLockedException
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Room

import com.google.android.gms.maps.model.LatLng

import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.managers.IPlaceManager
import de.brarifen.android.osm.R
import de.brarifen.android.osm.database.AppDatabase
import de.brarifen.android.osm.model.OsmPlace

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RoomOsmManager(private val context: Context) : IPlaceManager {
	companion object {
		private const val MODULE_NAME = "OSM"
		private const val DB_NAME = "${MODULE_NAME}_v2"

		// TAGS
		private const val LAST_UPDATE = "LAST_UPDATE"

		// FREQUENCIES
		private const val UPDATE_FREQUENCY = 1000L * 60L * 60L * 24L * 5 // 5 days
	}

	/**
	 * This preferences file holds only the LAST_UPDATE timestamp, which is shared by every type
	 * key.
	 */
	private val mSharedPreferences: SharedPreferences = context.getSharedPreferences(context.packageName + "." + MODULE_NAME.uppercase(), Context.MODE_PRIVATE)

	/**
	 * Built on first access; on a schema version mismatch, destructive migration drops and
	 * recreates the tables instead of failing.
	 */
	private val mDb: AppDatabase by lazy {
		Room.databaseBuilder(
			context,
			AppDatabase::class.java, DB_NAME
		).fallbackToDestructiveMigration().build()
	}

	@Synchronized
	internal fun getDatabase(): AppDatabase {
		return mDb
	}

	override fun getAllLiveData(type: String?): LiveData<*> {
		// A null type becomes an empty string, so the query only matches rows whose type is empty.
		return try { getDatabase().osmPlaceDao().getAllLiveData(type ?: "") } catch (e: SQLiteDatabaseLockedException) {
			Log.e("MonaLisaApp", "RoomOsmManager::getAllLiveData: DB was locked.", e)
			MutableLiveData<Any?>()
		}
	}

	override fun getLiveData(id: Long, type: String?): LiveData<*> {
		return try { getDatabase().osmPlaceDao().loadAllByIdsLiveData(longArrayOf(id)) } catch (e: SQLiteDatabaseLockedException) {
			Log.e("MonaLisaApp", "RoomOsmManager::getLiveData: DB was locked.", e)
			MutableLiveData<Any?>()
		}
	}

	override fun getLiveData(ids: LongArray?, type: String?): LiveData<*> {
		return try { getDatabase().osmPlaceDao().loadAllByIdsLiveData(ids ?: longArrayOf()) } catch (e: SQLiteDatabaseLockedException) {
			Log.e("MonaLisaApp", "RoomOsmManager::getLiveData: DB was locked.", e)
			MutableLiveData<Any?>()
		}
	}

	/**
	 * The fallback is an unchecked cast of an empty LiveData, and it never emits a count.
	 */
	override fun getCount(type: String?): LiveData<Int?> {
		return try { getDatabase().osmPlaceDao().count(type ?: "") } catch (e: SQLiteDatabaseLockedException) {
			Log.e("MonaLisaApp", "RoomOsmManager::getCount: DB was locked.", e)
			MutableLiveData<Any?>() as LiveData<Int?>
		}
	}

	/**
	 * Ignores both arguments and always returns a LiveData with no value.
	 */
	override fun getNearby(coordinates: LatLng, radius: Int): LiveData<*> {
		return MutableLiveData<List<OsmPlace>>()
	}

	/**
	 * Clearing the preferences removes LAST_UPDATE, so it reads as 0 and the next init refetches;
	 * the type arguments are ignored.
	 */
	override fun reset(context: Context, vararg type: String) {
		context.deleteDatabase(DB_NAME)
		mSharedPreferences.edit().clear().apply()
	}

	override fun init(context: Context?, cb: BaseModule.Callback?, vararg type: String) {
		GlobalScope.launch(Dispatchers.IO) {
			val telemTimeStart = System.currentTimeMillis()

			// type needs at least two entries; for example, ("amenity", "cafe") gives the key
			// "amenity_cafe", which the insert below also stamps onto each row.
			val countEntities = getDatabase().osmPlaceDao().countNow("${type[0]}_${type[1]}")

			// 1. Too old
			val initialFetchRequired = System.currentTimeMillis() - mSharedPreferences.getLong(LAST_UPDATE, 0L) >= UPDATE_FREQUENCY

			// 2. None
			val noneExists = countEntities <= 0

			// UPDATE_FREQUENCY is 432,000,000 ms. Because the timestamp is not per type, inserting
			// any type restarts the five-day window for all of them.
			if (initialFetchRequired || noneExists) {
				// An empty or null element list reports success without updating LAST_UPDATE, so
				// the next init fetches again.
				BackendManager(context?.getString(R.string.backend_base_url) ?: "").getOsmPlacesFromBackend(type[0], type[1], 63.158493, -24.728283, 66.704447, -13.335461, { response ->
					if (!response.elements.isNullOrEmpty()) {
						Log.d("MonaLisaApp", "Success fetching ${response.elements!!.size} OSM places")
						GlobalScope.launch(Dispatchers.IO) {
							Log.d("MonaLisaApp", "Inserting ${response.elements!!.size} OSM places to db")
							try {
								response.elements!!.forEach { it.osmType = "${type[0]}_${type[1]}" }

								getDatabase().osmPlaceDao().insertAll(response.elements!!)
								// The time is stored only after insertAll returns; if it throws,
								// the catch reports failure and the stale time keeps a refetch
								// due.
								mSharedPreferences.edit().putLong(LAST_UPDATE, System.currentTimeMillis()).apply()

								val telemTime = System.currentTimeMillis() - telemTimeStart
								val telemCount = response.elements!!.size

								Log.i("MonaLisaApp", "RoomOsmManager::init: Inserted $telemCount entities of ${type[0]}_${type[1]} in $telemTime ms")
								(context?.applicationContext as BaseApp).gaTrackEvent("Telemetrics", "RoomOsmManager::init", "Inserted $telemCount entities of ${type[0]}_${type[1]} in $telemTime ms")
								cb?.onSuccess(null)
							} catch (e: Exception) {
								Log.e("MonaLisaApp", "Unable to insert OSM places", e)
								cb?.onFailure(null)
							}
						}
					} else cb?.onSuccess(null)
				}, { error ->
					Log.e("MonaLisaApp", "Error fetching OSM places", error)
					cb?.onFailure(null)
				})
			} else cb?.onSuccess(null)
		}
	}

	/**
	 * Only logs; it releases nothing, and the database stays open.
	 */
	override fun close() {
		Log.e("MonaLisaApp", "RoomOsmManager::close: Should not be called…")
	}
}
