/*
 * Shows a Compose aurora screen backed by AuroraViewModel, and feeds it backend forecasts,
 * sightings and the device location. onCreate starts both backend fetches, builds the location
 * callback and fills the view model with the user ID, admin flag, backend URL and language.
 * Location updates run only between onResume and onPause. A fix reaches the view model only when
 * it lies more than 50 m from the stored location. onCreateView hosts MainScreen in a ComposeView
 * that reads the same view model.
 */
package de.brarifen.android.aurora.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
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
import de.brarifen.android.aurora.R
import de.brarifen.android.aurora.managers.BackendManager
import de.brarifen.android.aurora.ui.MainScreen
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.BaseFragment
import java.util.Locale

class AuroraFragment : BaseFragment() {
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Assigned in onCreate; the same instance must be passed to both requestLocationUpdates and
     * removeLocationUpdates so that removal matches the registration.
     */
    private lateinit var locationCallback: LocationCallback

    /**
     * Scoped to this fragment by viewModels(), so its state survives configuration changes.
     */
    private val viewModel: AuroraViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        updateData()

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                for (location in locationResult.locations) {
                    if (location != null) {
                        // Distance is measured against the location stored in the view model, not
                        // the previous fix. With fixes 30 m and then 60 m from the stored point,
                        // only the second one updates it.
                        val currentLocation = viewModel.location.value
                        val dist = SphericalUtil.computeDistanceBetween(
                            currentLocation,
                            LatLng(location.latitude, location.longitude)
                        )
                        if (dist > 50) { //50m
                            Log.i("MonaLisaApp", "Updating new location: $location")
                            viewModel.updateLocation(LatLng(location.latitude, location.longitude))
                        }
                    }
                }
            }
        }

        // The !! assertions throw if the app's dataManager is null.
        viewModel.user =
            (activity?.application as BaseApp).dataManager!!.userID
        viewModel.backendBaseUrl = getString(R.string.backend_base_url)
        viewModel.isAdmin = (activity?.application as BaseApp).dataManager!!.isAdmin
        // Holds the default locale's language code, lowercased.
        viewModel.lang = Locale.getDefault().language.lowercase(Locale.getDefault())  // Example: "en"
    }

    /**
     * Each fetch uses its own BackendManager. Results go into the view model, while errors are
     * only logged and leave it unchanged.
     */
    private fun updateData() {
        BackendManager(getString(R.string.backend_base_url)).getAuroraForecast(
            { forecasts -> viewModel.updateForecasts(forecasts) },
            { error -> Log.e("MonaLisaApp", "Error getting aurora forecast: $error") }
        )

        BackendManager(getString(R.string.backend_base_url)).getAuroraSightings(
            { sightings -> viewModel.updateSightings(sightings) },
            { error -> Log.e("MonaLisaApp", "Error getting aurora sightings: $error") }
        )

    }

    override fun onResume() {
        setActionBarTitle(getString(R.string.aurora))
        setScreenName("Aurora")

        (requireActivity() as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_aurora)

        startLocationUpdates()

        super.onResume()
    }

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
            setContent {
                MaterialTheme { MainScreen(viewModel) }
            }
        }
    }

    private fun startLocationUpdates() {
        // Returns silently when neither fine nor coarse permission is granted. No permission is
        // requested here, so updates begin only on a later onResume once one is granted.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // Requests a fix every 20000 ms at high accuracy.
        val locationRequest = LocationRequest.Builder(20000) //Every 20s
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY).build()
        // A null looper makes callbacks arrive on the calling thread's looper, which is the main
        // thread here.
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            null
        )
    }

    private fun stopLocationUpdates() {
        // Removes the callback registered in startLocationUpdates, so no fixes reach the view
        // model while the fragment is paused.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

}
