package de.brarifen.android.tours

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.Source
import com.google.maps.android.Status
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.managers.DataManager
import de.brarifen.android.base.managers.IPlaceManager
import de.brarifen.android.base.managers.Manager
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.tours.db.ToursDatabase
import de.brarifen.android.tours.managers.RoomPlaceManager
import de.brarifen.android.tours.managers.RoomTourManager
import de.brarifen.app.managers.MemoryDataManager
import kotlin.coroutines.Continuation
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The place manager while `GeneralManager` (app package) is not in the build: it routes types 1 and 2
 * to the tours' Room managers as GeneralManager does, answers other types with no data, and notes the
 * types it is asked to init and to read.
 */
class ToursTestManager(context: Context) : Manager {
    private val places = RoomPlaceManager(context)
    private val tours = RoomTourManager(context)
    val initialized = mutableListOf<Int>()
    val read = mutableListOf<Int>()

    private fun of(type: Int): IPlaceManager? = when (type) { 1 -> places; 2 -> tours; else -> null }

    @Suppress("UNCHECKED_CAST")
    private fun <T> data(liveData: LiveData<*>?) = (liveData ?: MutableLiveData<T>()) as LiveData<T>

    override fun enabledPlaceTypes(): Array<Int> = arrayOf(1, 2)
    override fun init(context: Context, vararg type: String) {
        initialized.add(type[0].toInt())
        of(type[0].toInt())?.init(context, null, *type)
    }
    override fun reset(context: Context, vararg type: String) { of(type[0].toInt())?.reset(context, *type) }
    override fun getAllAsLiveData(type: Int): LiveData<List<IPlace>> = data(of(type.also { read.add(it) })?.getAllLiveData(null))
    override fun getAsLiveData(ids: LongArray, type: Int): LiveData<List<IPlace>> = data(of(type)?.getLiveData(ids, null))
    override fun getPlaceByIdLiveData(id: Long, type: Int): LiveData<List<IPlace>> = data(of(type)?.getLiveData(id, null))
    override fun getNearby(type: Int, coordinates: LatLng, radius: Int): LiveData<List<IPlace>> = data(of(type)?.getNearby(coordinates, radius))
    override fun getCount(type: Int): LiveData<Int> = data(of(type)?.getCount(null))
    override fun close() {}
}

/** The app for the tours tests: the program's own data manager and the manager above. */
class ToursTestApp : BaseApp() {
    private val dataManager by lazy { MemoryDataManager(this) }
    val placeManager by lazy { ToursTestManager(this) }
    override fun getDataManager(): DataManager = dataManager
    override fun getManager(): ToursTestManager = placeManager
}

/**
 * Google's Street View metadata service, answered on the host side (the host calls no outside server):
 * there is a panorama at [panorama] and nowhere else. Use with
 * `@Config(shadows = [ShadowStreetViewUtils::class], instrumentedPackages = ["com.google.maps.android.StreetViewUtils"])`.
 */
@Implements(className = "com.google.maps.android.StreetViewUtils\$Companion")
class ShadowStreetViewUtils {
    @Implementation
    fun fetchStreetViewData(latLng: LatLng, apiKey: String, source: Source, continuation: Continuation<*>): Any =
        if (latLng == panorama) Status.OK else Status.ZERO_RESULTS

    companion object {
        var panorama: LatLng? = null
    }
}

/** Closes the tours database, forgets it as a new start of the app does, and deletes it: each test starts without one. */
fun deleteToursDatabase(context: Context) {
    val field = ToursDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as ToursDatabase?)?.close()
    field.set(null, null)
    context.deleteDatabase(ToursDatabase.DB_NAME)
}

const val PLACES_JSON = """[
 {"id":1,"name":"Geysir","slug":"geysir","intro":"Hot spring","description":"Hot spring","description_de":"Heiße Quelle","description_en":"The great geyser","url":"http://localhost:8765/places/geysir","icon_name":"ic_pointer","latitude":64.3104,"longitude":-20.3024},
 {"id":2,"name":"Gullfoss","slug":"gullfoss","description":"Waterfall","description_de":"","description_en":"","url":"","icon_name":"ic_pointer","latitude":64.3271,"longitude":-20.1199},
 {"id":3,"name":"Þingvellir","slug":"thingvellir","description":"National park","description_en":"Where the plates meet","icon_name":"ic_pointer","latitude":64.2559,"longitude":-21.1299}]"""

const val TOURS_JSON = """[
 {"id":10,"name":"Golden Circle","description":"Three sights","description_en":"Geysir, Gullfoss and Þingvellir","latitude":64.3,"longitude":-20.6,"icon":0,"icon_name":"ic_pointer","iap_sku":"tour_golden_circle","picture_name":"golden","purchased":false,"zoomlevel":8,"isGuided":true,"places":[3,1,2]},
 {"id":11,"name":"Arctic Coast Way","description":"The north","latitude":66.1,"longitude":-18.0,"icon":0,"icon_name":"ic_pointer","iap_sku":"tour_arctic_coast_way","picture_name":"arctic","purchased":false,"zoomlevel":7,"isGuided":false,"places":[2]}]"""
