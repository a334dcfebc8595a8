/*
 * Shows places on a map in a Compose view, driven by a ToursFragmentViewModel that this fragment
 * fills and the MapFragmentMainScreen composable reads. onCreate gives the view model the user,
 * language and backend URL, then reads the optional PLACE_TYPE and PLACE_ID arguments to choose a
 * title and load places from the database into the selected set. onCreateView asks for the last
 * known location before building the composable. onResume shows an action-bar place-type button
 * and sets the title; onPause and onDetach hide that button again.
 */
package de.brarifen.android.tours.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.enums.PlaceType
import de.brarifen.android.base.fragments.BaseLocationAwareFragment
import de.brarifen.android.tours.R
import de.brarifen.android.tours.ui.MapFragmentMainScreen
import java.util.Locale

class MapFragment : BaseLocationAwareFragment() {
    /**
     * Set in onCreate from the matching PlaceType. It stays null when there are no arguments or no
     * entry matches, and onResume then falls back to the tours string.
     */
    private var currentTitle: String? = null
    /**
     * Scoped to this fragment and built through ToursViewModelFactory with the application, so the
     * composable and the callbacks below share one instance.
     */
    private val viewModel: ToursFragmentViewModel by viewModels { ToursViewModelFactory(requireActivity().application) }

    override fun onResume() {
        showPlacetypeSelector()
        setActionBarTitle(currentTitle ?: getString(R.string.tours))
        setScreenName("Places")
        (requireActivity() as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_tours)
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Accessing the DataManager from BaseApp
        val dataManager = (activity?.application as BaseApp).getDataManager()!!
        viewModel.user = dataManager.userID

        // Both the field and updateLocale get the same lowercased language code, for example "de"
        // for a German default locale.
        viewModel.lang = Locale.getDefault().language.lowercase(Locale.getDefault())
        viewModel.updateLocale(Locale.getDefault().language.lowercase(Locale.getDefault()))

        viewModel.backendUrl = getString(R.string.backend_base_url)

        // When arguments is null, nothing is loaded and no title is chosen.
        arguments?.let {
            if(it.containsKey("PLACE_TYPE")){
                PlaceType.entries.forEach{type ->
                    if(type.id == it.getInt("PLACE_TYPE")){
                        currentTitle = getString(type.description_resorce)
                    }
                }
                if(it.containsKey("PLACE_ID")){
                    // The view model's places are not observed here, so the place is looked up
                    // among those of its type, as ToursFragment does.
                    viewModel.getPlacesByTypeFromDB(
                        requireActivity() as BaseActivity,
                        it.getInt("PLACE_TYPE"),
                        { places ->
                            val selected = places.filter { place -> place.id == it.getLong("PLACE_ID") }
                            // When no loaded place has that id, the current selection is left
                            // unchanged.
                            if (selected.isNotEmpty()) viewModel.updateSelectedPlaces(selected)
                        },
                        { error -> Log.e("MonaLisaApp", "MapFragment::onCreate: Problem getting arguments", error) })
                } else {
                    viewModel.getPlacesByTypeFromDB(
                        requireActivity() as BaseActivity,
                        it.getInt("PLACE_TYPE"),
                        { places -> viewModel.updateSelectedPlaces(places) },
                        { error ->
                            Log.e(
                                "MonaLisaApp",
                                "MapFragment::onCreate: Problem getting arguments",
                                error
                            )
                        })
                }
            } else {
                // Without a PLACE_TYPE, type 4 is used both for the title and for the query below.
                PlaceType.entries.forEach{type ->
                    if(type.id == 4){
                        currentTitle = getString(type.description_resorce)
                    }
                }
                viewModel.getPlacesByTypeFromDB(
                    requireActivity() as BaseActivity,
                    4, // default place type when none is given
                    { places -> viewModel.updateSelectedPlaces(places) },
                    { error ->
                        Log.e("MonaLisaApp", "MapFragment::onCreate: Problem getting arguments", error)
                    })
            }
        }
    }

    override fun  onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The location arrives asynchronously, so the map may first render before the view model
        // has a position.
        updateLocation(viewModel)
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    MapFragmentMainScreen(viewModel)
                }
            }
        }
    }

    private fun updateLocation(viewModel: ToursFragmentViewModel) {
        // The listener is bound to the activity's lifecycle. A null location is ignored, and a
        // null lastLocation only logs.
        lastLocation?.addOnSuccessListener(requireActivity()) { location ->

            if (location != null) {
                // Stored in the base class field as well as pushed to the view model.
                mLastLocation = location
                viewModel.updateLocation(LatLng(location.latitude, location.longitude))
            }
        } ?: Log.e("MonaLisaApp", "MapFragment::updateLocation: Task was null")
    }

    override fun onDetach() {
        super.onDetach()
        // Hidden both here and in onPause, so the button does not stay visible after leaving this
        // fragment.
        hidePlacetypeSelector()
    }

    override fun onPause() {
        super.onPause()
        hidePlacetypeSelector()
    }

    private fun showPlacetypeSelector() {
        requireActivity().findViewById<View>(R.id.actionbar_place_selection_button).visibility =
            View.VISIBLE
    }

    private fun hidePlacetypeSelector() {
        requireActivity().findViewById<View>(R.id.actionbar_place_selection_button).visibility =
            View.GONE
    }
}
