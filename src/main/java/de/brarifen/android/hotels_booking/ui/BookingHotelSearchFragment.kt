/*
 * Sets up one shared view model for the hotel search flow and hosts its screens in a Compose
 * navigation graph. onCreate fills the view model with the user ID from the application's data
 * manager, the backend URL resource, a private preferences file and the initial button label.
 * onCreateView starts an asynchronous last-location lookup and then builds a NavHost of three
 * routes, each given that same view model. The view model also receives the nav controller, so
 * moving between routes goes through it.
 */
package de.brarifen.android.hotels_booking.ui

import android.app.Activity
import android.content.Context.MODE_PRIVATE
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.BaseLocationAwareFragment
import de.brarifen.android.base.managers.DataManager
import de.brarifen.android.hotels_booking.R

class BookingHotelSearchFragment : BaseLocationAwareFragment() {
    val viewModel: BookingHotelSearchViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        val application = activity?.application
        val baseApp = application as BaseApp
        // The double-bang throws if the application's data manager is null, so the fragment cannot
        // be created without one.
        val dataManager: DataManager = baseApp.dataManager!!
        viewModel.user = dataManager.userID
        val backendBaseUrl: String = getString(R.string.backend_base_url)
        viewModel.backendUrl = backendBaseUrl
        val sharedPref =
            requireContext().getSharedPreferences(requireActivity().packageName + ".TRAVELCOUNTDOWN", MODE_PRIVATE)
        viewModel.sharedPrefs = sharedPref
        viewModel.updatebuttonTxt(getString(R.string.search))
    }

    override fun onResume() {
        setActionBarTitle(getString(R.string.hotel_search))
        setScreenName("Hotelsearch")
        // The cast requires the hosting activity to be a BaseActivity; otherwise resuming throws
        // ClassCastException.
        val activity: Activity = requireActivity()
        (activity as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_hotels_booking)
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The location arrives later through a listener, so the screens first compose without it,
        // and may never get it.
        updateLocation(viewModel)
        return ComposeView(requireContext()).apply {
            // In Compose world
            setContent {
                MaterialTheme {
                    val navController: NavHostController = rememberNavController()
                    // rememberNavController returns the same controller across recompositions, so
                    // reassigning it here keeps the view model pointing at the live one.
                    viewModel.navController = navController
                    NavHost(
                        navController = navController,
                        startDestination = "HotelSearchScreen"
                    ) {
                        composable(route = "HotelSearchScreen") {
                            HotelSearchScreen(viewModel = viewModel)
                        }
                        composable(route = "HotelsListScreen") {
                            HotelsListScreen(viewModel = viewModel)
                        }
                        composable(route = "HotelDetailScreen") {
                            HotelDetailScreen(viewModel = viewModel)
                        }
                    }
                }
            }
        }
    }

    private fun updateLocation(viewModel: BookingHotelSearchViewModel) {
        // A null task is only logged; a successful task with a null location leaves both
        // mLastLocation and the view model unchanged.
        val task = lastLocation
        task?.addOnSuccessListener(requireActivity()) { location: Location? ->
            location?.let {
                mLastLocation = location
                viewModel.updateLocation(LatLng(location.latitude, location.longitude))
            }
        } ?: run {
            Log.e("MonaLisaApp", "BookingHotelSearchFragment::updateLocation: Task was null")
        }
    }
}
