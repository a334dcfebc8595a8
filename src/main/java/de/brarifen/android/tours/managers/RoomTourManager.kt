/*
 * Mirrors the place manager for tours: getters return LiveData from ToursDatabase's tour DAO,
 * ignoring the type argument. init downloads tours from the backend and writes them on an IO
 * coroutine. Because that write is asynchronous, LiveData obtained before or during init updates
 * once the insert commits.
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

class RoomTourManager(private val context: Context)
  :
  IPlaceManager
{
  override fun getAllLiveData(type: String?): LiveData<*> = ToursDatabase.getDatabase(context).tourDao().getAllLiveData() as LiveData<*>

  // Reuses the id-list query by wrapping the single id, so 7 becomes longArrayOf(7).
  override fun getLiveData(id: Long, type: String?): LiveData<*> = ToursDatabase.getDatabase(context).tourDao().getAllByIdsLiveData(listOf(id).toLongArray()) as LiveData<*>

  override fun getLiveData(ids: LongArray?, type: String?): LiveData<*> = ToursDatabase.getDatabase(context).tourDao().getAllByIdsLiveData(ids) as LiveData<*>

  override fun getCount(type: String?): LiveData<Int?> = ToursDatabase.getDatabase(context).tourDao().count() as LiveData<Int?>

  override fun getNearby(coordinates: LatLng?, radius: Int): LiveData<*> = getAllLiveData("")  // radius is ignored, all tours are returned

  override fun reset(context: Context, vararg type: String)
  {
    // Deletes the database file that also holds the places, so RoomPlaceManager's data is lost
    // too.
    context.deleteDatabase(ToursDatabase.DB_NAME)
  }

  @Suppress("DeferredResultUnused")
  override fun init(context: Context?, cb: BaseModule.Callback?, vararg type: String)
  {
    // Measured from before the fetch, so deltaTime includes network time as well as the insert.
    val startTime = System.currentTimeMillis()

    if (context != null) {
      // fetch all tours from backend
      BackendManager(context.getString(R.string.backend_base_url)).getTours(
        result = { tours ->
          GlobalScope.launch(Dispatchers.IO) {
            // Room disallows writes on the main thread by default, hence the IO dispatcher; the
            // later cast requires context to be a BaseApp.
            ToursDatabase.getDatabase(context).tourDao().insertAll(tours)
            val deltaTime = System.currentTimeMillis() - startTime
            Log.i("MonaLisaApp", "RoomTourManager::init: Inserted ${tours.size} tours in $deltaTime ms")
            (context as BaseApp).gaTrackEvent("Telemetrics", "RoomTourManager::init", "Inserted ${tours.size} tours in $deltaTime ms")
          }
        },
        error = { e -> Log.e("MonaLisaApp", "Problem fetching tours", e) }
      )
    }
  }

  override fun close()
  {
    Log.e("MonaLisaApp", "RoomPlaceManager::close: Should not be called…")
  }
}
