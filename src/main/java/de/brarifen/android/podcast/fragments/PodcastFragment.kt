/*
 * Hosts the podcast screens in Compose and keeps a PodcastViewModel fed with podcasts and playback
 * progress. onCreate gives the view model its RSS manager and then starts the fetch. onCreateView
 * builds a two-route NavHost and hands its controller to the view model so the screens can
 * navigate. Between onStart and onStop a receiver copies "MEDIA_PLAYBACK_PROGRESS" extras into the
 * view model's float states, which the composables read and redraw from.
 */
package de.brarifen.android.podcast.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.BaseLocationAwareFragment
import de.brarifen.android.podcast.R
import de.brarifen.android.podcast.managers.RssFeedPodcastManager

class PodcastFragment : BaseLocationAwareFragment() {

    val viewModel: PodcastViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // podcastManager is lateinit, so it must be assigned before fetchPodcasts runs; swapping
        // these two lines would throw UninitializedPropertyAccessException.
        viewModel.podcastManager = RssFeedPodcastManager(requireActivity())
        viewModel.fetchPodcasts()
    }

    override fun onResume() {
        super.onResume()
        actionBarTitle = getString(R.string.podcast)
        setScreenName("Podcast")
        (requireActivity() as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_podcast)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    val navController = rememberNavController()
                    // rememberNavController keeps the same controller across recompositions, so
                    // this assignment just refreshes the reference the screens use to navigate
                    // between the two routes below.
                    viewModel.navController = navController
                    // Route names are plain strings and must match exactly what callers pass to
                    // navigate, e.g. "PodcastDetail".
                    NavHost(navController = navController, startDestination = "Podcasts") {
                        composable("Podcasts") { PodcastCardList(viewModel=viewModel)}
                        composable("PodcastDetail") {PodcastDetailScreen(viewModel)}
                    }
                }
            }
        }
    }

    private val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a missing "stop" extra counts as false, so such a broadcast is
            // handled as a progress update.
            val toStop = intent?.getBooleanExtra("stop", false) ?: false
            if (toStop) {
                viewModel.playing.value = false
                // After a stop, the seek bar is left at its full position (100f) and the elapsed
                // time goes back to zero. Duration keeps its last value.
                viewModel.seekPosition.floatValue = 100f
                viewModel.current.floatValue = 0f
            } else {
                // Missing extras default to 0f, so a broadcast without "duration" resets the shown
                // duration to 0.
                val progress = intent?.getFloatExtra("progress", 0f) ?: 0f
                val currentTime = intent?.getFloatExtra("current", 0f) ?: 0f
                val duration = intent?.getFloatExtra("duration", 0f) ?: 0f
                viewModel.seekPosition.floatValue = progress
                viewModel.current.floatValue = currentTime
                viewModel.duration.floatValue = duration
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter("MEDIA_PLAYBACK_PROGRESS")
        // From API 33 the export flag is passed explicitly; RECEIVER_EXPORTED lets this action
        // also arrive from other processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(
                progressReceiver,
                filter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            requireActivity().registerReceiver(progressReceiver, filter)
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // call must stay paired with the registration in onStart.
        requireActivity().unregisterReceiver(progressReceiver)
    }
}
