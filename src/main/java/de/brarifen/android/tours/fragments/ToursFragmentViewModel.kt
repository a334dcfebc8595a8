/*
 * Holds the state behind the tours screens: the database-backed tour and place lists, the selected
 * tour, its places and the selected place, the map bounding box, locale and location. Selecting a
 * tour copies its places from the database into the tour list and fits the bounding box to them.
 * Selecting a place narrows the box to that point and points the audio player at its sound file.
 * `init` records the user's purchases, and `backendUrl` must be set before any place is selected.
 */
package de.brarifen.android.tours.fragments

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.Status
import com.google.maps.android.StreetViewUtils
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.managers.IapManager
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.base.util.GeoUtil
import de.brarifen.android.tours.db.ToursDatabase
import de.brarifen.android.tours.model.Place
import de.brarifen.android.tours.model.Tour
import de.brarifen.android.tours.model.toLatLngBounds
import de.brarifen.android.tours.ui.AudioPlayerViewModel
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class ToursFragmentViewModel(application: Application) : AndroidViewModel(application) {

    val database: ToursDatabase = ToursDatabase.getDatabase(application)

    lateinit var navController: NavController

    var audioPlayerViewModel = AudioPlayerViewModel()

    val tours: LiveData<List<Tour>> = database.tourDao().getAllTours()

    val toursAsFlow: Flow<List<Tour>> = database.tourDao().getAllFlow()

    val places: LiveData<List<Place>> = database.placeDao().getAllPlaces()

    /**
     * Starts as an empty box at (0,0) until a tour, place or place list is selected.
     */
    private val _boundingBox : MutableState<LatLngBounds> = mutableStateOf(LatLngBounds(LatLng(0.0,0.0), LatLng(0.0,0.0)))
    val boundingBox : State<LatLngBounds>
        get() = _boundingBox

    private val _selectedTour : MutableState<Tour> = mutableStateOf(Tour())
    val selectedTour : State<Tour>
        get() = _selectedTour

    private val _selectedPlace : MutableState<IPlace> = mutableStateOf(Place())
    val selectedPlace : State<IPlace>
        get() = _selectedPlace

    /**
     * Exposed as a plain read-only List, but it is still the snapshot list, so readers see every
     * clear/addAll.
     */
    private val _selectedTourPlaces: SnapshotStateList<IPlace> = mutableStateListOf()
    val selectedTourPlaces : List<IPlace>
        get() = _selectedTourPlaces


    private val _locale = mutableStateOf("en")
    val locale: State<String>
        get() = _locale
    fun updateLocale(update: String) {
        _locale.value = update
    }

    private val _location : MutableState<LatLng> = mutableStateOf(GeoUtil.COORDINATES_COUNTRY)
    val location : State<LatLng>
        get() = _location
    fun updateLocation(update : LatLng) {
        _location.value = update
    }

    // late init variables, to be set before use
    lateinit var backendUrl : String
    lateinit var lang: String
    lateinit var user : String

    /**
     * Each product in a purchase whose state is PURCHASED is passed to
     * `dataManager.userPurchased`. A non-OK billing response is only logged, and the callback
     * still goes through the purchase list it was given.
     */
    fun init(ctx : Context) {

        val dataManager = (ctx.applicationContext as BaseApp).dataManager!!

        val manager = IapManager()
        manager.setupInAppBilling(ctx.applicationContext as BaseApp)
        try {
            manager.fetchPurchases { billingResult, purchases ->
                Log.i("MonaLisaApp", "Updating purchase status for tours")
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK)
                    Log.e("MonaLisaApp", "Could not get inventory details")
                for (purchase in purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED })
                    for (sku in purchase.products) {
                        dataManager.userPurchased(sku)
                        Log.d("MonaLisaApp", "(✔) $sku")
                    }
                    // Each callback run starts a new collector in `viewModelScope`. It keeps
                    // logging every emitted tour list until the ViewModel is cleared.
                    viewModelScope.launch {
                        toursAsFlow.collect { newTours ->
                            for (tour in newTours)
                                Log.d("MonaLisaApp", "✖ ${tour.iap_sku}")
                        }
                    }
            }
        } catch(ex : IllegalStateException) {
            // The `!!` throws again if the exception has no message.
            Log.e("MonaLisaApp", ex.message!!)
        }
    }

    /**
     * Needs `tours` and `places` to hold loaded values and a tour with this id to exist. Otherwise
     * the `!!` or the `[0]` throws.
     */
    fun updateSelectedTourID(update: Long) {
        _selectedTour.value = tours.value!!.filter { it.id == update }[0]

        // Update places in currently selected tour
        _selectedTourPlaces.clear()
        val dbPlacesById = places.value!!.associateBy { it.id }
        // Keeps the tour's own order and drops ids missing from the database. For example, tour
        // places [3, 7, 9] with only 3 and 9 stored give [3, 9].
        _selectedTourPlaces.addAll(selectedTour.value.places!!.mapNotNull { dbPlacesById[it] } )
        _boundingBox.value = selectedTourPlaces.toLatLngBounds()
    }

    fun updateSelectedPlaceID(update : Long) {
        updateSelectedPlace(places.value?.firstOrNull { it.id == update } ?: Place())
        val sp = _selectedPlace.value
        // A missing id falls back to `Place()`, so a place that still has id 0 and a null name and
        // slug is taken as not found.
        if (sp.id == 0L && sp.name == null && sp.slug == null) {
                Log.e("MonaLisaApp",  "Place with id $update was not in viewmodels places")
            }

        val p = _selectedPlace.value.position
        // The box collapses to the single point. A missing place therefore gives the default
        // `Place()` position.
        _boundingBox.value = LatLngBounds(p, p)
    }

    fun updateSelectedPlace(update: IPlace) {
        _selectedPlace.value = update
        // Throws if `backendUrl` was never set. With slug "dom" and locale "de", the URL ends in
        // "/app/sounds/dom/de/dom.mp3" and the file name is "dom_de_dom.mp3".
        audioPlayerViewModel.downloadUrl.value = "${backendUrl}/app/sounds/${update.slug}/${_locale.value}/${update.slug}.mp3"
        audioPlayerViewModel.fileName.value = "${update.slug}_${_locale.value}_${update.slug}.mp3"
    }

    fun updateSelectedPlaces(update: List<IPlace>) {
        _selectedTourPlaces.clear()
        _selectedTourPlaces.addAll(update)
        _boundingBox.value = selectedTourPlaces.toLatLngBounds()
    }

    /**
     * The observer lives as long as the activity's lifecycle and fires on every emission. One call
     * can therefore run `onResponse` or `onFailure` many times. An empty list goes to `onFailure`.
     */
    fun getPlacesByTypeFromDB(
        activity: BaseActivity,
        placeType: Int,
        onResponse: (List<IPlace>) -> Unit, onFailure: (IOException) -> Unit
    ) {
        val manager = (activity.application as BaseApp).manager!!
        manager.getAllAsLiveData(placeType)
            .observe(activity as LifecycleOwner) { allPlacesOfType: List<IPlace?> ->
                if (allPlacesOfType.isNotEmpty()) {
                    val places: MutableList<IPlace> = ArrayList()
                    for (place in allPlacesOfType) {
                        places.add(place as IPlace)
                    }
                    onResponse(places)
                } else {
                    onFailure(IOException("No places of type $placeType found"))
                }
            }
    }

    /**
     * The flow is cold, so each collector runs its own lookup. It emits a single value, and any
     * exception during the lookup becomes false.
     */
    fun streetViewAvailable(location: LatLng) : Flow<Boolean> = flow {
        try {
            val status = StreetViewUtils.fetchStreetViewData(location, "YOUR_GOOGLE_MAPS_API_KEY")
            emit(status == Status.OK)
            Log.d("MonaLisaApp", "ToursFragmentViewModel::streetViewAvailable: Looking up $location: $status")
        } catch (ex: Exception) {
            emit(false)
            Log.e("MonaLisaApp", "ToursFragmentViewModel::streetViewAvailable: Looking up $location failed", ex)
        }
    }

    fun selectPreviousPlace() {
        val places = _selectedTour.value.places ?: return
        // If the current place is not in the tour, `indexOf` gives -1. That makes -2 here, so
        // nothing is selected, and the first place stays a no-op too.
        val newPlaceIndex = places.indexOf(_selectedPlace.value.id) - 1
        if(newPlaceIndex >= 0)
            updateSelectedPlaceID(places[newPlaceIndex])
    }

    fun selectNextPlace() {
        val places = _selectedTour.value.places ?: return
        // If the current place is not in the tour, -1 + 1 = 0 selects the tour's first place. Past
        // the last place, nothing changes.
        val newPlaceIndex = places.indexOf(_selectedPlace.value.id) + 1
        if(newPlaceIndex < places.size)
            updateSelectedPlaceID(places[newPlaceIndex])
    }
}
