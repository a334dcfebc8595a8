package de.brarifen.android.hotels_booking.ui

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.util.GeoUtil
import de.brarifen.android.hotels_booking.managers.BackendManager
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.hotels_booking.model.HotelSearch

/**
 * The states are held by the ViewModel, so they outlive recomposition without remember.
 */
@SuppressLint("UnrememberedMutableState")
class BookingHotelSearchViewModel : ViewModel() {
    private val _hotelSearch = mutableStateOf(HotelSearch())

    lateinit var backendUrl: String
    lateinit var user: String

    //Model & ViewModel (mutable)
    val hotelSearch: State<HotelSearch> = _hotelSearch
    private val _hotels = mutableStateListOf<BookingHotel>()
    private val _favIds = mutableStateListOf<Long>()
    private val _selectedHotel = mutableStateOf(BookingHotel())
    /**
     * The starting map center, used until updateLocation is called.
     */
    private val _location = mutableStateOf(GeoUtil.COORDINATES_COUNTRY)
    private val _buttonTxt = mutableStateOf("")

    // The hotels found by the search
    val hotels: List<BookingHotel> = _hotels
    val favIds: List<Long> = _favIds
    val selectedHotel: State<BookingHotel> = _selectedHotel
    val location: State<LatLng> = _location //controlls map center
    val buttonTxt: State<String> = _buttonTxt

    // The navController
    lateinit var navController: NavController
    // reference to SharedPreferences
    lateinit var sharedPrefs: SharedPreferences

    /**
     * Requires user to be set first, or reading it throws UninitializedPropertyAccessException.
     * The user is written into the object after it is stored, so this write alone does not replace
     * the state value.
     */
    fun updateHotelSearch(update: HotelSearch) {
        _hotelSearch.value = update
        _hotelSearch.value.user = user
    }

    /**
     * Replaces the contents in place, so readers of hotels keep the same list instance and see the
     * change.
     */
    fun updateHotels(update: List<BookingHotel>) {
        _hotels.clear()
        _hotels.addAll(update)
    }

    /**
     * Replaces the contents in place, like updateHotels; an empty update clears all favourites.
     */
    fun updateFavIds(update: List<Long>) {
        _favIds.clear()
        _favIds.addAll(update)
    }

    fun updateSelectedHotel(update: BookingHotel) {
        _selectedHotel.value = update
    }

    fun updateLocation(update: LatLng) {
        _location.value = update
    }

    fun updatebuttonTxt(update: String) {
        _buttonTxt.value = update
    }

    private fun getFavouriteHotelIDs(onResponse: () -> Unit) {
        // Create the backend manager & call function to fetch the favourite IDs
        val bm = BackendManager(backendUrl)

        // The completion handler runs on both success and error. So a failed fetch still lets the
        // search go on, with the favourite IDs from the last successful fetch.
        bm.getFavouriteHotelIDs(
            { s ->
                this.updateFavIds(
                    s
                )

                // call the completion handler
                onResponse()
            },
            { e ->
                // Error/Exception received
                // Log the exception in Android log cat
                Log.e(
                    "MonaLisaApp",
                    "${javaClass.simpleName}::getFavouriteHotelIDs Unable to fetch favourite IDs",
                    e
                )

                // call the completion handler
                onResponse()
            })
    }

    // ###########################################################
    // ##### Backend service handling (web service broker)
    // ###########################################################
    fun searchHotels() {
        // Ensure that we know the favourite IDs before we do anything else...
        this.getFavouriteHotelIDs {
            // Now make the real search
            // Create backend manager and make the search API request
            BackendManager(backendUrl).getNearbyHotels(
                _location.value.latitude,
                _location.value.longitude,
                _hotelSearch.value.radius.toInt(),
                "de",
                { h ->
                    // On Success: Update the shared model
                    this.updateHotels(h)
                    // Navigation happens only on success. On error the user stays on this screen
                    // and the failure is only logged.
                    navController.navigate("HotelsListScreen")
                },
                { e ->
                    // On error display it as Android log (tag: MonaLisaApp)
                    Log.e(
                        "MonaLisaApp",
                        "${javaClass.simpleName}::searchHotels Unable to fetch nearby hotels: $e"
                    )
                }
            )
        }
    }

    /**
     * Uses the same location, radius and language as searchHotels, so the count matches what a
     * search would return. Only the button text changes; the hotel list is untouched.
     */
    fun updateNearbyHotelCount() {
        // Create backend manager and make the search API request
        BackendManager(backendUrl).getNearbyHotelsCount(
            _location.value.latitude, _location.value.longitude, _hotelSearch.value.radius.toInt(),
            "de",
            { r ->
                // On Success: Update the shared model
                val count = r.toInt()

                // For example, a count of 12 gives "12 hotels".
                this.updatebuttonTxt("${count} hotels")
            },
            { e ->
                // On error log it
                Log.e(
                    "MonaLisaApp",
                    "${javaClass.simpleName}::updateNearbyHotelCount: $e"
                )
            }
        )
    }
}
