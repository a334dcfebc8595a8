/*
 * Holds the aurora screen's state as Compose state: the device location, the selected location,
 * the forecast response, a nighttime flag, the sighting list and the selected sighting. Sightings
 * reach the list in three ways: whole reloads, a server-sent event stream that appends each parsed
 * sighting, and local removal after a backend delete succeeds. backendBaseUrl and user are
 * lateinit, so they must be assigned before the stream, vote, delete or refresh run, because those
 * calls read them. startListeningToSSE and stopListeningToSSE share the single stored EventSource.
 */
package de.brarifen.android.aurora.fragments

import android.util.Log

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import de.brarifen.android.aurora.managers.BackendManager
import de.brarifen.android.aurora.model.AuroraSighting
import de.brarifen.android.aurora.model.Forecast
import de.brarifen.android.aurora.model.ForecastResponse

import de.brarifen.android.base.util.GeoUtil
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

class AuroraViewModel: ViewModel() {

    lateinit var backendBaseUrl: String
    lateinit var user: String
    var isAdmin: Boolean = false
    lateinit var lang: String

    lateinit var navController: NavController

    /**
     * Both locations start at GeoUtil.COORDINATES_COUNTRY until updateLocation or
     * updateSelectedLocation replaces them with a non-null value.
     */
    private val _location = mutableStateOf(GeoUtil.COORDINATES_COUNTRY)
    private val _selectedLocation = mutableStateOf(GeoUtil.COORDINATES_COUNTRY)
    private val _forecasts = mutableStateOf(ForecastResponse(mapOf()))
    private val _sightings = mutableStateListOf<AuroraSighting>()
    /**
     * A placeholder sighting with an empty id and zero coordinates stands in until one is selected.
     */
    private val _selectedSighting = mutableStateOf(AuroraSighting("", "", "", 0.0, 0.0))
    /**
     * Starts as true and changes only when updateForecasts gets a response whose today() is
     * non-null.
     */
    private val _nighttime = mutableStateOf(true)

    val location: State<LatLng> get() = _location
    val selectedLocation: State<LatLng> get() = _selectedLocation
    val forecasts: State<ForecastResponse> get() = _forecasts
    /**
     * Typed as a read-only List, so callers change sightings only through the update, add and
     * remove methods.
     */
    val sightings: List<AuroraSighting> get() = _sightings
    val selectedSighting: State<AuroraSighting> get() = _selectedSighting
    val nighttime: State<Boolean> get() = _nighttime

    /**
     * listenToSSE sets this on the IO dispatcher and stopListeningToSSE clears it. onFailure
     * checks it, so a failure reported after a deliberate close is not logged.
     */
    private var mEventSource: EventSource? = null

    fun startListeningToSSE() {
        viewModelScope.launch {
            listenToSSE()
        }
    }

    fun stopListeningToSSE() {
        Log.d("MonaLisaApp", "Closing SSE connection")
        mEventSource?.cancel()
        mEventSource = null
    }

    private suspend fun listenToSSE() {
        Log.d("MonaLisaApp", "Starting SSE connection to listen for new sightings")
        val client = OkHttpClient()
        val request = Request.Builder().url("${backendBaseUrl}/sse/aurora/sightings").build()

        val listener = object : EventSourceListener() {

            override fun onOpen(eventSource: EventSource, response: Response) {}

            // Callbacks run on OkHttp threads, so parsing and the list update are launched in
            // viewModelScope. A null result from Gson, for example for empty data, is raised as
            // JsonSyntaxException so it takes the same catch path.
            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                viewModelScope.launch {
                    try {
                        val dataType = object : TypeToken<AuroraSighting>() {}.type
                        val sighting: AuroraSighting = Gson().fromJson(data, dataType)
                            ?: throw JsonSyntaxException("No sighting in $type")
                        // addSightings skips sightings already present by equals, so a resent
                        // event does not create a duplicate.
                        addSightings(listOf(sighting))
                    } catch (e: JsonSyntaxException) {
                        // Events without sighting data are expected only for "no-new-sighting"
                        if ("no-new-sighting" != type) {
                            Log.e("MonaLisaApp", "Got type $type with data $data")
                        }
                    }
                }
            }

            override fun onClosed(eventSource: EventSource) {}

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                if (mEventSource != null) {
                    Log.e("MonaLisaApp", "Problem with SSE connection", t)
                }
            }
        }

        // Creating the event source starts the connection. Events then reach the listener above.
        withContext(Dispatchers.IO) {
            mEventSource = EventSources.createFactory(client).newEventSource(request, listener)
        }
    }

    fun updateLocation(update: LatLng?) {
        if (update != null) {
            _location.value = update
        } else {
            Log.e("MonaLisaApp", "Location update failed")
        }
    }

    fun updateSelectedLocation(update: LatLng?) {
        if (update != null) {
            _selectedLocation.value = update
        } else {
            Log.e("MonaLisaApp", "Location update failed")
        }
    }

    fun updateSelectedSighting(update: AuroraSighting) {
        _selectedSighting.value = update
    }

    fun updateForecasts(update: ForecastResponse?) {
        if (update != null) {
            _forecasts.value = update
            // Nighttime is recomputed against the current time only when today's forecast exists.
            // Otherwise the previous flag stays.
            update.today()?.let {
                _nighttime.value = isNighttime(Date(), it)
            }
        } else {
            Log.e("MonaLisaApp", "Forecast update failed")
        }
    }

    private fun isNighttime(date: Date, forecast: Forecast): Boolean {
        val sunrise = forecast.sunrise
        val sunset = forecast.sunset
        Log.i("MonaLisaApp", "Date: $date Sunrise: $sunrise Sunset: $sunset")
        // Example: with sunrise at 06:00 and sunset at 18:00, both 05:00 and 19:00 give true,
        // while 12:00 gives false.
        return date.before(sunrise) || date.after(sunset)
    }

    /**
     * Replaces the whole list. Unlike addSightings, duplicates within update are kept.
     */
    fun updateSightings(update: List<AuroraSighting>) {
        _sightings.clear()
        _sightings.addAll(update)
    }

    fun addSightings(update: List<AuroraSighting>) {
        update.forEach { sighting ->
            if (!_sightings.contains(sighting)) {
                _sightings.add(sighting)
            }
        }
    }

    fun removeSightings(update: List<AuroraSighting>) {
        update.forEach { sighting ->
            if (_sightings.contains(sighting)) {
                // remove drops only the first element equal to the sighting.
                _sightings.remove(sighting)
            }
        }
    }

    fun vote(sighting: AuroraSighting, voteType: String) {
        // A new BackendManager is built for each call. The vote outcome is only logged, and the
        // local list is not changed.
        val backendManager = BackendManager(backendBaseUrl)
        backendManager.vote(user, sighting, voteType, { result ->
            Log.d("MonaLisaApp", "Vote successful")
        }, { error -> Log.e("MonaLisaApp", "Vote failed: $error")})
    }

    fun delete(sighting: AuroraSighting) {
        val backendManager = BackendManager(backendBaseUrl)
        // The sighting is removed locally only in the success callback, so a failed delete leaves
        // the list unchanged.
        backendManager.delete(sighting.id, { result ->
            removeSightings(listOf(sighting))
            Log.d("MonaLisaApp", "Successfully deleted")
        }, { error -> Log.e("MonaLisaApp", "Removal failed: $error")})
    }

    fun refreshSightings() {
        val backendManager = BackendManager(backendBaseUrl)
        // On success the list is replaced just as in updateSightings. On error it is left as it
        // was.
        backendManager.getAuroraSightings({
            _sightings.clear()
            _sightings.addAll(it)
        }, { error -> Log.e("MonaLisaApp", "Vote failed: $error") })
    }
}
