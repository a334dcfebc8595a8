/*
 * Builds the archive UI as a Compose view holding a two-route navigation graph whose screens share
 * one view model. Before composing, it points the view model at the payload DAO so the payload
 * list starts filling, then hands over the nav controller created during composition so the
 * screens can switch routes.
 */
package de.brarifen.android.base.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import de.brarifen.android.base.db.DatabaseClient
import de.brarifen.android.base.ui.NotificationArchiveScreen
import de.brarifen.android.base.ui.PayloadWebsite

class NotificationArchiveFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // viewModels() scopes the view model to this fragment, so it and its collected payloads
        // survive configuration changes that recreate the view.
        val viewModel: NotificationArchiveViewModel by viewModels()
        val payloadDao = DatabaseClient.getDatabase(requireActivity()).payloadDao()
        viewModel.startWatchingPayloads(payloadDao)

        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    val navController = rememberNavController()
                    // The view model's navController is lateinit, so it must be assigned here
                    // before either screen reads it.
                    viewModel.navController = navController

                    // The start destination string must exactly match one of the composable routes
                    // below.
                    NavHost(navController = navController, startDestination = "NotificationArchiveScreen") {
                        composable("NotificationArchiveScreen") { NotificationArchiveScreen(viewModel) }
                        composable("PayloadWebsite") { PayloadWebsite(viewModel) }

                    }

                }
            }
        }
    }
}
