/*
 * Holds the state the podcast screens share: playback floats written by the fragment's receiver,
 * the loaded podcast list and the selected podcast. All of it is Compose snapshot state, so
 * composables that read it recompose when it changes. The fragment must set podcastManager before
 * calling fetchPodcasts, and sets navController during composition.
 */
package de.brarifen.android.podcast.fragments

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import de.brarifen.android.podcast.managers.RssFeedPodcastManager
import de.brarifen.android.podcast.model.Podcast

class PodcastViewModel: ViewModel() {
    var current: MutableFloatState = mutableFloatStateOf(0f)
    var duration: MutableFloatState = mutableFloatStateOf(0f)
    var seekPosition: MutableFloatState = mutableFloatStateOf(0f)
    var playing: MutableState<Boolean> = mutableStateOf(false) // this holds globally perceptible information if we play a podcast
    lateinit var podcastManager: RssFeedPodcastManager
    lateinit var navController: NavController
    /**
     * Exposed only as a read-only List; its contents change only through updatePodcasts.
     */
    private val _podcasts = mutableStateListOf<Podcast>()
    val podcasts: List<Podcast>
        get() = _podcasts
    /**
     * Starts as a default Podcast() so the detail screen has a value before any selection.
     */
    private val _selectedPodcast = mutableStateOf(Podcast())
    val selectedPodcast: State<Podcast>
        get() = _selectedPodcast
    private fun updatePodcasts(newList: List<Podcast>) {
        // Clear and addAll replace the whole list, so an empty result empties the screen.
        _podcasts.clear()
        _podcasts.addAll(newList)
    }

    fun setSelectedPodcast(podcast: Podcast) {
        _selectedPodcast.value = podcast
    }

    fun fetchPodcasts() {
        podcastManager.fetchPodcasts(
            onDownloadComplete = {
                // The feeds answer on a network thread; the list the screen shows changes on the main thread
                val podcasts = podcastManager.getPodcasts().entries.map{ it.value }
                Handler(Looper.getMainLooper()).post { updatePodcasts(podcasts) }
            },
            onFailure = {
                Log.e("MonaLisaApp", "PodcastViewModel::fetchPodcasts: Something went wrong, probably no podcasts found")
            }
        )
    }
}
