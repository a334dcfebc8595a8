/*
 * Builds the travel planner screen by filling a fragment-scoped view model with the user ID,
 * device language, backend URL and preferences, calling its init with the host activity, then
 * showing MainScreen in a ComposeView.
 */
package de.brarifen.android.travelcountdown.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.travelcountdown.R
import de.brarifen.android.travelcountdown.ui.MainScreen
import java.util.Locale

class TravelPlannerFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view model belongs to this fragment, so these fields are set again on every view
        // creation.
        val model = viewModels<TravelPlannerViewModel>().value

        model.user = (activity?.application as BaseApp).dataManager!!.userID
        model.lang = Locale.getDefault().language.lowercase(Locale.getDefault())
        model.updateLocale(model.lang)
        model.backendUrl = getString(R.string.backend_base_url)

        model.sharedPrefs = requireContext().getSharedPreferences("TRAVELCOUNTDOWN", Context.MODE_PRIVATE)
        // Runs after every field above is assigned, so init already sees them; the cast requires
        // the host to be a BaseActivity.
        model.init(requireActivity() as BaseActivity)

        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    MainScreen(viewModel = model)
                }
            }
        }
    }
}
