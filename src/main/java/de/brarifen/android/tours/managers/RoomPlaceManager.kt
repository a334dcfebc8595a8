/*
 * Serves places from the local Room database as LiveData and fills that database from the backend.
 * Every getter queries ToursDatabase's place DAO afresh and ignores its type argument. init
 * fetches places over the network and inserts them on an IO coroutine, after which observers of
 * that LiveData see the new rows.
 */
package de.brarifen.android.tours.managers

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData

import com.google.android.gms.maps.model.LatLng

import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.managers.IPlaceManager
import de.brarifen.android.tours.R
import de.brarifen.android.tours.db.ToursDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RoomPlaceManager(private val context: Context)
  :
  IPlaceManager
{
  override fun getAllLiveData(type: String?): LiveData<*> = ToursDatabase.getDatabase(context).placeDao().getAllLiveData() as LiveData<*>

  // A single id is wrapped into a one-element array so that both overloads share the same multi-id
  // DAO query.
  override fun getLiveData(id: Long, type: String?): LiveData<*> = ToursDatabase.getDatabase(context).placeDao().getAllByIdsLiveData(listOf(id).toLongArray()) as LiveData<*>

  override fun getLiveData(ids: LongArray?, type: String?): LiveData<*> = ToursDatabase.getDatabase(context).placeDao().getAllByIdsLiveData(ids) as LiveData<*>

  override fun getCount(type: String?): LiveData<Int?> = ToursDatabase.getDatabase(context).placeDao().count() as LiveData<Int?>

  override fun getNearby(coordinates: LatLng?, radius: Int): LiveData<*> = getAllLiveData("")  // radius is ignored, all places are returned

  override fun reset(context: Context, vararg type: String)
  {
    // The database file is shared with RoomTourManager, so this also deletes every stored tour.
    context.deleteDatabase(ToursDatabase.DB_NAME)
  }

  @Suppress("DeferredResultUnused")
  override fun init(context: Context?, cb: BaseModule.Callback?, vararg type: String)
  {
    // Taken before the request starts, so the logged time covers the network fetch plus the
    // insert.
    val startTime = System.currentTimeMillis()

    if (context != null) {
      // fetch all places from backend
      BackendManager(context.getString(R.string.backend_base_url)).getPlaces(
        result = { places ->
          GlobalScope.launch(Dispatchers.IO) {
            ToursDatabase.getDatabase(context).placeDao().insertAll(places)
            // context must be a BaseApp, or the telemetry cast below throws inside the coroutine
            // after the insert has already run.
            val deltaTime = System.currentTimeMillis() - startTime
            Log.i("MonaLisaApp", "RoomTourManager::init: Inserted ${places.size} places in $deltaTime ms")
            (context as BaseApp).gaTrackEvent("Telemetrics", "RoomTourManager::init", "Inserted ${places.size} places in $deltaTime ms")
          }
        },
        error = { e -> Log.e("MonaLisaApp", "Problem fetching places", e) }
      )
    }
  }

  override fun close()
  {
    Log.e("MonaLisaApp", "RoomPlaceManager::close: Should not be called…")
  }
}
