/*
 * Shows a Compose dashboard driven by a view model and keeps that view model's location current.
 * onCreate builds the location client and a callback, then fills in the view model's user,
 * language, backend URL and time-zone-based screen. Updates are requested on each resume and
 * removed on pause, so the callback runs only between them.
 */
package de.brarifen.app.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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

import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.BaseLocationAwareFragment
import de.brarifen.app.R
import de.brarifen.app.ui.MainDashboardScreen
import de.brarifen.app.ui.CustomTheme

import java.util.Locale
import java.util.TimeZone

class NewDashboardFragment : BaseLocationAwareFragment() {

    private val viewModel: NewDashboardViewModel by viewModels()
    /**
     * Both are set in onCreate, which runs before onResume and onPause use them.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fusedLocationClient =
            LocationServices.getFusedLocationProviderClient(requireActivity())
        // Initialize the location callback
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                for (location in locationResult.locations) {
                    // A fix is forwarded only if it lies more than 50 metres from the view model's
                    // stored location: a fix 30 m away is ignored, while one 60 m away replaces
                    // it. The stored value must already be a non-null LatLng for this cast.
                    if (location != null
                        && SphericalUtil.computeDistanceBetween(
                            viewModel.location.value as LatLng,
                            LatLng(location.latitude, location.longitude)
                        ) > 50
                    ) {
                        Log.i("MonaLisaApp", "Updating new location: $location")
                        // Notify ViewModel about the new location
                        viewModel.updateLocation(LatLng(location.latitude, location.longitude))
                    }
                }
            }
        }
        // Runs after the callback is created, so the view model is filled in before the first
        // resume starts updates.
        initializeViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CustomTheme {
                    MainDashboardScreen(viewModel)
                }
            }
        }
    }

    override fun onResume() {
        setActionBarTitle(getString(R.string.home))
        setScreenName("Home")
        (requireActivity() as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_home)
        // Updates restart here on every resume, because onPause removes them.
        startLocationUpdates()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
    }

    private fun initializeViewModel() {
        // we know the tz for iceland, so just set that right away.
        if (TimeZone.getDefault().id == "Atlantic/Reykjavik")
            // Only this time zone id preselects a screen; any other leaves the view model's
            // default.
            viewModel.selectedScreen.value = "in-country"
        val dm = (activity?.application as BaseApp).dataManager

        // The user ID falls back to an empty string when the data manager or its ID is null.
        val usr = dm?.userID ?: ""
        viewModel.user = usr
        val lang = Locale.getDefault().language.lowercase(Locale.getDefault())
        viewModel.lang = lang
        viewModel.backendUrl = getString(R.string.backend_base_url)
        // Unlike lang above, this value is passed to updateLocale without lowercasing.
        val sysLang = Locale.getDefault().language
        viewModel.updateLocale(sysLang)
        viewModel.init(requireActivity() as BaseActivity)
    }

    private fun startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // With neither location permission granted, no updates are requested and the stored
            // location stays as it is.
            return
        }

        // The interval is 20000 milliseconds, so fixes arrive about every 20 seconds.
        val locationRequest = LocationRequest.Builder(20000).setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .build()

        // A null looper makes the callback run on the looper of the calling thread.
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            null
        )
    }

    private fun stopLocationUpdates() {
        // Removal matches the request because the same callback object is passed.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
