/*
 * Holds a map location and the suggestions fetched for it as Compose state, so UI that reads them
 * recomposes when they change. A fetch sends the current location to the backend and stores the
 * parsed reply. backendUrl must be set before init or any fetch, since reading an unset lateinit
 * throws.
 */
package de.brarifen.app.fragments

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import com.google.gson.reflect.TypeToken
import de.brarifen.android.base.managers.BackendManager
import de.brarifen.android.base.util.GeoUtil
import de.brarifen.app.model.SuggestionsAPIResponse

class SuggestionsViewModel : ViewModel() {

    lateinit var user: String
    lateinit var backendUrl: String

    lateinit var lang: String

    /**
     * Starts at GeoUtil.COORDINATES_COUNTRY until updateLocation is called.
     */
    private val _location = mutableStateOf(GeoUtil.COORDINATES_COUNTRY)
    val location: State<LatLng> get() = _location
    private val _suggestions = mutableStateOf(SuggestionsAPIResponse())
    val suggestions: MutableState<SuggestionsAPIResponse> get() = _suggestions

    /**
     * Does not refetch; call getSuggestionsFromBackend afterwards to get suggestions for the new
     * location.
     */
    fun updateLocation(update: LatLng) {
        _location.value = update
    }

    fun updateSuggestions(update: SuggestionsAPIResponse) {
        _suggestions.value = update
    }

    fun init() {
        getSuggestionsFromBackend()
    }

    fun getSuggestionsFromBackend() {
        // Coordinates are narrowed from Double to Float. The anonymous TypeToken subclass keeps
        // the reply type for Gson at runtime. On error the message is only logged and the previous
        // suggestions stay.
        BackendManager(backendUrl).getSuggestions<SuggestionsAPIResponse>(location.value.latitude.toFloat(), location.value.longitude.toFloat(), object : TypeToken<SuggestionsAPIResponse>() {}.type, {
            updateSuggestions(it)
            Log.d("MonaLisaApp", "Successfully fetched suggestions")
        }, { error ->
            Log.e("MonaLisaApp", "SuggestionsViewModel::getSuggestionsFromBackend: $error")
        })
    }
}
