/*
 * Shows Wikipedia articles near the device in a Compose screen and refreshes them as the device
 * moves. onCreate gives the shared view model its language and API URL, then builds the location
 * callback. onResume starts high-accuracy location updates and onPause removes them, so updates
 * arrive only while the fragment is resumed. Each reported location more than 10 m from the view
 * model's stored location replaces it and starts a new article fetch, and MainScreen redraws from
 * the view model's state.
 */
package de.brarifen.android.wikipedia.fragments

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
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.BaseLocationAwareFragment
import de.brarifen.android.wikipedia.R
import de.brarifen.android.wikipedia.ui.MainScreen
import java.util.Locale

class NewWikipediaFragment : BaseLocationAwareFragment() {
    private val viewModel: NewWikipediaFragmentViewModel by viewModels()

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Only the language code of the default locale is passed, for example "de" for a German
        // device, and it is read again on every onCreate.
        viewModel.updateLocale(Locale.getDefault().language)
        // Must be set before any fetchArticles call, because apiUrl is lateinit in the view model
        // and every fetch reads it.
        viewModel.apiUrl = getString(R.string.wikipedia_api_url)

        // Both lateinit fields are assigned here, and onCreate runs before onResume and onPause,
        // the only places that use them.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // A result may hold several locations. Each one is compared with the stored
                // location, which moves whenever a fix is accepted. So the first fix is accepted
                // unless it lies within 10 m of the initial GeoUtil.COORDINATES_COUNTRY point, and
                // later fixes only when they are more than 10 m from the last accepted one.
                for (location in locationResult.locations) {
                    // Only react to moves of more than 10 metres
                    if (location != null
                        && SphericalUtil.computeDistanceBetween(
                            viewModel.location.value, LatLng(location.latitude, location.longitude)
                        ) > 10.0
                    ) {
                        Log.i("MonaLisaApp", "Updating new location: $location")
                        viewModel.updateLocation(LatLng(location.latitude, location.longitude))
                        // Every accepted fix starts its own fetch, so one batch can start several
                        // requests.
                        viewModel.fetchArticles()
                    }
                }
            }
        }
    }

    /**
     * Updates are registered before super.onResume. The cast below requires the host activity to
     * be a BaseActivity.
     */
    override fun onResume() {

        setActionBarTitle(getString(R.string.wikipedia))
        setScreenName(getString(R.string.wikipedia))
        (requireActivity() as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_wikipedia)
        startLocationUpdates()

        super.onResume()
    }

    /**
     * Paired with onResume, so each resume registers the callback once and no location callbacks
     * arrive while paused.
     */
    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent { MaterialTheme { MainScreen(viewModel) } }
        }
    }
    private fun startLocationUpdates() {
        // Either fine or coarse permission is enough. With neither granted it returns silently,
        // and no articles are fetched until a later resume after the permission is granted.
        if (ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // Requests updates every 20000 ms, which is 20 seconds.
        val locationRequest = LocationRequest.Builder(20000L)
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .build()

        // A null looper makes the callback run on the calling thread's Looper, here the main
        // thread.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    private fun stopLocationUpdates() {
        // This also runs when startLocationUpdates returned early and registered nothing.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
