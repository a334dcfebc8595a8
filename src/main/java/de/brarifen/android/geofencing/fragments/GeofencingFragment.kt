/*
 * Hosts a Compose screen for fences inside a location-aware fragment. The view model is
 * initialised in onCreate. The last known location is requested while the view is created and
 * pushed into the view model when it arrives. The Compose content then draws MainScreen from that
 * view model.
 */
package de.brarifen.android.geofencing.fragments

import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.BaseLocationAwareFragment
import de.brarifen.android.geofencing.R
import de.brarifen.android.geofencing.ui.MainScreen

/**
 * The geofencing screen: the stored fences on a map and in a list, measured from the user's
 * location.
 */
class GeofencingFragment : BaseLocationAwareFragment() {

    val viewModel: GeofencingFragmentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so the view model is set up before MainScreen first reads it.
        viewModel.init(requireContext())
    }

    override fun onResume() {
        this.setActionBarTitle(getString(R.string.geofencing))
        this.setScreenName("Geofencing")
        (requireActivity() as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_geofencing)
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        updateLocation()
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    MainScreen(viewModel)
                }
            }
        }
    }

    private fun updateLocation() {
        // The listener is tied to the activity, so it is dropped when the activity stops. A null
        // location, as when no fix is known, leaves the previous values untouched, and a null task
        // only logs an error.
        lastLocation?.addOnSuccessListener(requireActivity()) { location: Location? ->
            location?.let {
                mLastLocation = location
                viewModel.updateLocation(LatLng(location.latitude, location.longitude))
            }
        } ?: Log.e("MonaLisaApp", "GeofencingFragment::updateLocation: Task was null")
    }
}
