/*
 * Hosts a Compose navigation graph of tour screens inside a fragment, and every screen shares one
 * ToursFragmentViewModel. onCreate fills the view model with the user, language and backend
 * settings. When the arguments carry a place type, it also loads places of that type from the
 * database and picks the start screen. onCreateView then builds the NavHost from that start
 * destination and gives the nav controller to the view model. Between onStart and onStop a
 * broadcast receiver copies media playback progress into the view model's audio player state,
 * while onResume and onPause show and hide the action bar's place selection button.
 */
package de.brarifen.android.tours.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task

import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.enums.PlaceType
import de.brarifen.android.base.fragments.BaseLocationAwareFragment
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.tours.R
import de.brarifen.android.tours.ui.FullscreenMapScreen
import de.brarifen.android.tours.ui.FullscreenStreetview
import de.brarifen.android.tours.ui.PlaceDetailScreen
import de.brarifen.android.tours.ui.TourdetailScreen
import de.brarifen.android.tours.ui.TourlistScreen

import java.util.Locale

class ToursFragment : BaseLocationAwareFragment() {

    /**
     * Read once, when the NavHost first composes in onCreateView, so onCreate must set it before
     * then; it is a plain field, not Compose state, so later changes do not rebuild the host.
     */
    private var startDestination = "TourlistScreen"
    /**
     * Stays null unless a PLACE_TYPE argument matches a PlaceType, in which case onResume shows
     * the tours string instead.
     */
    private var currentTitle: String? = null

    override fun onResume() {
        // The activity layout must contain this view; a missing view would fail at the non-null
        // View declaration.
        val b: View = requireActivity().findViewById(R.id.actionbar_place_selection_button)
        b.visibility = View.VISIBLE
        setActionBarTitle(currentTitle ?: getString(R.string.tours))
        setScreenName("Tours")
        (requireActivity() as BaseActivity?)!!.setmCurrentSelectedMenuItemId(R.id.nav_tours)
        super.onResume()
    }

    /**
     * Scoped to this fragment through viewModels, so it outlives configuration changes; the
     * factory is given the application rather than the activity.
     */
    private val viewModel: ToursFragmentViewModel by viewModels { ToursViewModelFactory(requireActivity().application) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast and the later dm!! throw if the application is not a BaseApp or has no data
        // manager.
        val dm = (activity?.application as BaseApp).getDataManager()

        viewModel.user = dm!!.getUserID()
        // The language code is lowercased, for example "DE" becomes "de", and the same value is
        // also passed to updateLocale below.
        viewModel.lang = Locale.getDefault().language.lowercase(Locale.getDefault())
        viewModel.updateLocale(Locale.getDefault().language.lowercase(Locale.getDefault()))
        viewModel.backendUrl = getString(de.brarifen.android.tours.R.string.backend_base_url)
        // Called only after user, lang and backendUrl have been assigned above.
        viewModel.init(requireActivity())

        askForBackgroundLocationPermission()

        // With a PLACE_TYPE argument the fragment skips the tour list and opens either one place's
        // detail screen or a map of all places of that type.
        if (arguments != null && arguments?.containsKey("PLACE_TYPE") == true) {
            // If arguments from other fragments are present deeplink into the correct substructure

            // set correct title
            for (placeType in PlaceType.entries) {
                // The loop does not break, so if several entries share the id the last one sets
                // the title; with no match the title stays null.
                if (placeType.id== arguments?.getInt("PLACE_TYPE")) currentTitle = getString(placeType.description_resorce)

            }

            if (arguments?.containsKey("PLACE_ID") == true) {

                // The lookup is asynchronous: the filter keeps places whose id equals PLACE_ID,
                // and the first match becomes the selected place while all matches become the
                // selected list.
                viewModel.getPlacesByTypeFromDB(requireActivity() as BaseActivity,arguments?.getInt("PLACE_TYPE")!!,
                    onResponse = { tours ->
                        val selected = tours.filter { it.id == arguments?.getLong("PLACE_ID")!! }
                        if (selected.isNotEmpty()) {
                            viewModel.updateSelectedPlaces(selected)
                            viewModel.updateSelectedPlace(selected.first() as IPlace)
                        }
                        else
                            Log.i("MonaLisaApp", "Could not find place")
                    },
                    onFailure = {throwable ->
                        Log.e("MonaLisaApp", "ToursFragment::onCreate: Problem with arguments", throwable)
                    }
                )

                // Set right away, not inside the callback, so the graph opens on PlaceDetailScreen
                // whether or not the lookup later finds the place.
                startDestination = "PlaceDetailScreen"
            }
            else {
                // Without a PLACE_ID, every place of the type becomes the selected list shown on
                // the fullscreen map.
                viewModel.getPlacesByTypeFromDB(requireActivity() as BaseActivity,arguments?.getInt("PLACE_TYPE")!!,
                    onResponse = { tours ->
                        viewModel.updateSelectedPlaces(tours)
                    },
                    onFailure = {throwable ->
                        Log.e("MonaLisaApp", "ToursFragment::onCreate: Problem with arguments", throwable)
                    }
                )

                startDestination = "FullscreenMapScreen"
            }

        }

    }

    @SuppressLint("CoroutineCreationDuringComposition", "FlowOperatorInvokedInComposition", "SuspiciousIndentation", "UnusedMaterial3ScaffoldPaddingParameter")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Starts the asynchronous location fetch before the UI is composed; the view model
        // receives the position only when the task succeeds.
        updateLocation(viewModel)

        // Use ComposeView with Jetpack Compose UI
        val view = ComposeView(requireContext())

        view.setContent {
            MaterialTheme {
                val navController = rememberNavController()
                // Stored in the view model so the screens, which receive only the view model, can
                // navigate; it is reassigned whenever this block recomposes.
                viewModel.navController = navController

                // remember keeps the same builder lambda across recompositions instead of creating
                // a new graph description each time.
                val navGraph: NavGraphBuilder.() -> Unit = remember {
                    {
                        composable("TourlistScreen") { TourlistScreen(viewModel) }
                        composable("TourdetailScreen") { TourdetailScreen(viewModel) }
                        composable("PlaceDetailScreen") { PlaceDetailScreen(viewModel) }
                        composable("FullscreenMapScreen") { FullscreenMapScreen(viewModel) }
                        composable("FullscreenStreetview") {
                            // The selected place is read when this destination composes, so a
                            // place must be selected before navigating here.
                            val selectedPlace = viewModel.selectedPlace.value
                            FullscreenStreetview(selectedPlace.position)
                        }
                    }
                }

                NavHost(navController = navController, startDestination = startDestination, builder = navGraph)
            }
        }

        return view
    }

    private fun askForBackgroundLocationPermission() {
        // ACCESS_BACKGROUND_LOCATION exists only from Android Q, so older versions skip the
        // dialog; on Q and later it reappears on every onCreate until the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            val builder = AlertDialog.Builder(requireActivity())
            builder.setTitle(R.string.location_permission_needed)
            builder.setMessage(getString(R.string.location_permission_needed_explanation, "Iceland"))
            builder.setPositiveButton("OK") { dialog: DialogInterface?, which: Int ->
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), 654787775)
            }
            // The cancel label comes from the geofencing module's resources; the neutral button
            // only closes the dialog without asking for the permission.
            builder.setNeutralButton(requireActivity().getString(de.brarifen.android.geofencing.R.string.cancel)) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            builder.setCancelable(true)
            builder.create().show()
        }
    }

    private fun updateLocation(viewModel: ToursFragmentViewModel) {
        // lastLocation comes from the base fragment; if it is null, the method logs and returns
        // without updating anything.
        val lastLocation: Task<Location> = lastLocation ?: run {
            Log.e("MonaLisaApp", "ToursFragment::updateLocation: Task was null")
            return
        }

        lastLocation
            .addOnSuccessListener(requireActivity()) { location: Location? ->
                if (location != null) {
                    // A null location from the success listener is ignored, so mLastLocation and
                    // the view model keep their previous values.
                    mLastLocation = location
                    viewModel.updateLocation(LatLng(location.latitude, location.longitude))
                }
            }
    }

    override fun onStart() {
        super.onStart()
        // Register progress receiver
        val filter = IntentFilter("MEDIA_PLAYBACK_PROGRESS")
        // The flag overload of registerReceiver exists from API 33; RECEIVER_EXPORTED lets
        // broadcasts sent by other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requireActivity().registerReceiver(progressReceiver, filter, Context.RECEIVER_EXPORTED)
        else

            requireActivity().registerReceiver(progressReceiver, filter)
    }

    /**
     * Created with the fragment, so it already exists when onStart registers it; all updates go
     * into the shared audio player view model.
     */
    private val progressReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Extract progress information from the intent
            if (intent?.getBooleanExtra("stop", false) == true) {
                // A stop broadcast marks playback as stopped, sets the seek position to 1 and the
                // current time to 0, and leaves the duration unchanged.
                viewModel.audioPlayerViewModel.playing.value = false
                viewModel.audioPlayerViewModel.seekPosition.floatValue = 1f
                viewModel.audioPlayerViewModel.current.floatValue = 0f
            } else {
                // Missing extras or a null intent fall back to 0, so a bare broadcast resets
                // progress, current and duration to 0.
                val progress: Float = intent?.getFloatExtra("progress", 0f) ?: 0f
                val current: Float = intent?.getFloatExtra("current", 0f) ?: 0f
                val duration: Float = intent?.getFloatExtra("duration", 0f) ?: 0f

                viewModel.audioPlayerViewModel.seekPosition.floatValue = progress
                viewModel.audioPlayerViewModel.current.floatValue = current
                viewModel.audioPlayerViewModel.duration.floatValue = duration
            }
        }
    }

    override fun onDetach() {
        super.onDetach()

        val b: View = requireActivity().findViewById(R.id.actionbar_place_selection_button)
        // Hidden here as well as in onPause, because the button belongs to the activity and would
        // otherwise stay visible for other fragments.
        b.visibility = View.GONE

    }

    override fun onPause() {
        super.onPause()

        val b: View = requireActivity().findViewById(R.id.actionbar_place_selection_button)
        // Paired with onResume, which makes the button visible again when the fragment returns.
        b.visibility = View.GONE

    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart, so the receiver is only active while the
        // fragment is started.
        requireActivity().unregisterReceiver(progressReceiver)
    }
}
