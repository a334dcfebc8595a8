/*
 * Holds the weather screen's state as Compose state: the latest forecast, the current location and
 * the region list. The three base URLs are lateinit and must be assigned before init or any fetch,
 * since each fetch builds a new BackendManager from them. Fetch results are written back through
 * the response callbacks, while failures are only logged and leave earlier state untouched.
 */
package de.brarifen.android.weather.fragments

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.util.GeoUtil
import de.brarifen.android.weather.api.BackendManager
import de.brarifen.android.weather.model.ForecastResponseModel
import de.brarifen.android.weather.model.Region

class WeatherViewModel : ViewModel() {

    lateinit var openWeatherMapBaseAPIUrl: String
    lateinit var backendBaseURL: String
    lateinit var iconBaseUrl: String

    /**
     * Starts as an empty ForecastResponseModel until a fetch succeeds.
     */
    private val _currentWeather = mutableStateOf(ForecastResponseModel())
    val currentWeather: MutableState<ForecastResponseModel>
        get() = _currentWeather

    // default location until the first location update arrives
    private val _location = mutableStateOf(GeoUtil.COORDINATES_COUNTRY)
    val location : State<LatLng>
        get() = _location

    fun updateLocation(update: LatLng) {
        _location.value = update
    }

    /**
     * updateRegions replaces the whole list, so an empty response clears it and duplicates are
     * kept as sent.
     */
    private val _regions = mutableStateListOf<Region>()
    val regions : List<Region>
        get() = _regions

    fun updateRegions(update: List<Region>) {
        _regions.clear()
        _regions.addAll(update)
    }

    /**
     * Regions are requested before the weather for the current location.
     */
    fun init() {
        getRegionsFromBackend()
        fetchWeatherForLocation()
    }

    fun fetchWeatherForLocation() {
        val manager = BackendManager(openWeatherMapBaseAPIUrl, backendBaseURL)
        // Coordinates are read once and narrowed to Float, so a location change after this call
        // does not alter this request.
        val latitude = _location.value.latitude.toFloat()
        val longitude = _location.value.longitude.toFloat()
        manager.getLocationForecast(latitude, longitude,
            onResponse = { response ->
                _currentWeather.value = response
                Log.d("MonaLisaApp", "Successfully fetched weather for $latitude,$longitude: $response")
            },
            onFailure = { err ->
                Log.w("MonaLisaApp", "Unable to fetch weather for $latitude,$longitude: $err")
            }
        )
    }

    fun getRegionsFromBackend() {
        // fetch from Backend
        val manager = BackendManager(openWeatherMapBaseAPIUrl, backendBaseURL)

        // On error the existing region list is left as it was.
        manager.getRegions(
            { response ->
                updateRegions(response)
                Log.d("MonaLisaApp", "Successfully fetched ${response.size} regions")
            },
            { error ->
                Log.e("MonaLisaApp", "WeatherViewModel::getRegionsFromBackend: $error")
            }
        )

    }
}
