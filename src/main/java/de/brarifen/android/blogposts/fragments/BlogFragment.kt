/*
 * Hosts the blog screens and feeds one view model with the device language, database contents and
 * device location. onCreate passes the language and builds a location callback that reports a new
 * position only after a move of more than 10 metres. Updates start in onResume, only if a location
 * permission is held, and stop in onPause. onCreateView starts both database loads, then builds a
 * Compose NavHost that opens on "Categories" and can go to "Posts". It stores the nav controller
 * in the view model.
 */
package de.brarifen.android.blogposts.fragments

import android.Manifest
import android.annotation.SuppressLint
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
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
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
import de.brarifen.android.blogposts.R
import de.brarifen.android.blogposts.ui.BlogPostsScreen
import de.brarifen.android.blogposts.ui.MainScreen
import java.util.Locale

class BlogFragment  : BaseLocationAwareFragment()  {
    /**
     * Both lateinit fields are set in onCreate, which runs before onResume and onPause use them.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback

    /**
     * This view model is scoped to this fragment, so both navigation destinations share the same
     * instance.
     */
    private val viewModel: BlogFragmentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the language code is passed on, for example "de", not the country part.
        val locale = Locale.getDefault()
        val lang = locale.language
        viewModel.updateLocale(lang)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // One result can hold several fixes. Each is checked separately against the stored
                // location.
                for (location in locationResult.locations) {
                    if (location != null) {
                        // The distance is in metres. A fix 15 m from the stored point is passed
                        // on, but one 5 m away is dropped.
                        if (SphericalUtil.computeDistanceBetween(
                                viewModel.location.value as LatLng?, LatLng(location.latitude, location.longitude)) > 10) {
                            Log.i("MonaLisaApp", "Updating new location: $location")
                            viewModel.updateLocation(LatLng(location.latitude, location.longitude))
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        setActionBarTitle(getString(R.string.blogposts))
        setScreenName(getString(R.string.blogposts))
        (requireActivity() as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_blogposts)
        // Runs on every resume, pairing with stopLocationUpdates in onPause, so updates are only
        // requested while the fragment is in the foreground.
        startLocationUpdates()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Both loads run again each time the view is recreated. They get the view's lifecycle
        // owner, not the fragment's.
        viewModel.getBlogcategoriesFromDB(requireActivity() as BaseActivity, viewLifecycleOwner)
        viewModel.getBlogpostsFromDB(requireActivity() as BaseActivity, viewLifecycleOwner)

        return requireContext().let {
            ComposeView(it).apply {
                setContent {
                    MaterialTheme {
                        val controller = rememberNavController()
                        // This assignment runs on each recomposition. rememberNavController keeps
                        // the same controller, so the view model always holds the current one.
                        viewModel.navController = controller
                        NavHost(
                                navController = controller,
                                startDestination = "Categories",
                                builder = {
                                    composable("Categories") { MainScreen(viewModel) }
                                    composable("Posts") { BlogPostsScreen(viewModel) }
                                }
                        )
                    }
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // The method returns only when both fine and coarse location are denied. Either permission
        // alone is enough to continue.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No location permission granted, so no updates are requested
            return
        }
        // 20 * 1000 gives an interval of 20000 ms, which is 20 seconds, at high-accuracy priority.
        val locationRequest: LocationRequest = LocationRequest.Builder(20 * 1000).setPriority(Priority.PRIORITY_HIGH_ACCURACY).build()
        // With a null Looper, callbacks go to the calling thread's looper, here the main thread.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    private fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
