/*
 * Shows the suggestions screen in Compose and feeds its view model the user, language, backend URL
 * and device location. onCreate fills these fields before onCreateView asks for the last known
 * location. Only a non-null location is stored, passed on, and followed by init.
 */
package de.brarifen.app.fragments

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
import de.brarifen.android.base.fragments.BaseLocationAwareFragment
import de.brarifen.app.R
import de.brarifen.app.ui.SuggestionsScreen
import java.util.Locale

class SuggestionsFragment : BaseLocationAwareFragment() {
    private val viewModel: SuggestionsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if there is no activity or the application is not a BaseApp; the !! below throws
        // if dataManager is null.
        val app = activity?.application as BaseApp
        viewModel.user = app.dataManager!!.userID
        viewModel.lang = Locale.getDefault().language.lowercase(Locale.getDefault())
        viewModel.backendUrl = getString(R.string.backend_base_url)
    }

    override fun onResume() {
        setActionBarTitle(getString(R.string.suggestions))
        setScreenName("Suggestions")
        (requireActivity() as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_home)
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Runs on every view creation, so returning here requests the location and calls init
        // again.
        updateLocation(viewModel)
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    SuggestionsScreen(viewModel)
                }
            }
        }
    }

    private fun updateLocation(viewModel: SuggestionsViewModel) {
        // Copied into a local so the null check smart-casts it; if the task is null, init is never
        // called.
        val lastLocation = lastLocation
        if(lastLocation == null)
        {
            Log.e("MonaLisaApp", "SuggestionsFragment::updateLocation: Task was null")
            return
        }

        lastLocation.addOnSuccessListener(requireActivity()) { location ->
            if (location != null) {
                mLastLocation = location

                viewModel.updateLocation(LatLng(location.latitude, location.longitude))

                viewModel.init()
            }
        }
    }
}
