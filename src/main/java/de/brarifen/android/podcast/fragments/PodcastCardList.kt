/*
 * Shows the view model's podcasts as a scrolling column of cards, one per title, newest pubDate
 * first, and opens the "PodcastDetail" route when a card is tapped.
 */
package de.brarifen.android.podcast.fragments

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun PodcastCardList(viewModel: PodcastViewModel) {
    // distinctBy keeps the first podcast in the list for each title and drops later ones before
    // sorting.
    val sortedPodcasts = viewModel
        .podcasts
        .distinctBy {
            it.title
        }.sortedByDescending {
            it.pubDate
        }
    LazyColumn(
        modifier = Modifier.fillMaxHeight()
    ) {
        items(sortedPodcasts.size) {
            val podcast = sortedPodcasts[it]
            // The seek position is reset to zero only while nothing is playing, so tapping a card
            // during playback leaves the current position alone.
            PodcastCard(podcast = podcast, onClick = {
                viewModel.setSelectedPodcast(podcast)
                if(!viewModel.playing.value) viewModel.seekPosition.floatValue = 0f
                viewModel.navController.navigate("PodcastDetail")
            })
        }
    }
}
