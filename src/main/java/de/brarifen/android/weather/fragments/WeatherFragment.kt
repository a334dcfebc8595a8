/*
 * Hosts the Compose weather screen and feeds the device location into the shared view model.
 * onCreate creates the fused location client and a callback, hands the three base URLs to the view
 * model and calls init, which starts the first fetches from the view model's default location.
 * onResume starts location updates and onPause removes them, so updates are requested only while
 * the fragment is resumed. The callback stores a new location only when it lies more than 50
 * meters from the one already stored.
 */
package de.brarifen.android.weather.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.viewModels
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.BaseFragment
import de.brarifen.android.weather.R
import de.brarifen.android.weather.ui.WeatherMainScreen

class WeatherFragment : BaseFragment() {

    val viewModel: WeatherViewModel by viewModels()

    // location update handling
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here because both the callback and start/stop updates use it, and both lateinit
        // fields must be set before onResume runs.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // A result can carry several locations; each is compared against the value stored
                // so far, so a later fix in the same batch is measured against one accepted just
                // before.
                for (location in locationResult.locations) {
                    location?.let {
                        // Distance in meters on the sphere; the first fix is measured against the
                        // view model's default coordinates, so it is almost always stored.
                        val distance = SphericalUtil.computeDistanceBetween(viewModel.location.value, LatLng(it.latitude, it.longitude))
                        // only update the location when it changed by more than 50 meters
                        if (distance > 50) {
                            Log.i("MonaLisaApp", "Updating new location: ${it}")
                            viewModel.updateLocation(LatLng(it.latitude, it.longitude))
                        }
                    }
                }
            }
        }

        // These must be set before init, because the view model reads its lateinit URL fields when
        // it builds each BackendManager.
        viewModel.openWeatherMapBaseAPIUrl = getString(R.string.open_weather_map_api_url)
        viewModel.backendBaseURL = getString(R.string.backend_base_url)
        viewModel.iconBaseUrl = getString(R.string.openweathermap_image_base_url)
        viewModel.init()

    }

    override fun onResume() {

        // Title, screen name and selected menu item are set again on every resume.
        this.setActionBarTitle(getString(R.string.weather))
        this.setScreenName("Weather")
        (requireActivity() as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_weather)

        // Fetch updated location
        startLocationUpdates()

        // super.onResume is called last, after the title, menu selection and location updates are
        // set up.
        super.onResume()
    }

    override fun onPause() {
        super.onPause()

        stopLocationUpdates()
    }

    // Build the Compose view for this fragment
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The view model is passed in so the screen reads its Compose state and recomposes when
        // that state changes.
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    WeatherMainScreen(viewModel = viewModel)
                }
            }
        }

    }

    private fun startLocationUpdates() {
        // Either fine or coarse permission is enough to continue; no permission is requested here.
        if (ActivityCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission granted, so no updates are requested
            return
        }
        // Requests a fix every 20000 ms, that is 20 seconds, at high accuracy.
        val locationRequest: LocationRequest = LocationRequest.Builder(20000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .build()
        // With a null looper the callback runs on the calling thread's looper, here the main
        // thread.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)

    }
    private fun stopLocationUpdates() {
        // The same callback instance must be passed that was registered in startLocationUpdates.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
