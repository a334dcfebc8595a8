/*
 * Shows a forecast screen with a headline, a remotely loaded picture and an auto-playing, looping
 * video stacked in a column on the primary-color background. ForecastScreen lays out the column
 * and passes the video URL to ExoPlayerView. ExoPlayerView keeps one ExoPlayer for as long as it
 * stays in composition, loads a new media item whenever the URL changes, and shows the player
 * through an embedded PlayerView. The player is built on first composition, prepared by an effect
 * keyed on the media item, and released when the view leaves composition.
 */
package de.brarifen.android.aurora.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.rememberAsyncImagePainter
import de.brarifen.android.aurora.R

@Composable
fun ForecastScreen(modifier: Modifier = Modifier, headline: String, imageUrl: String, videoUrl: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(4.dp)
            .background(colorResource(id = R.color.colorPrimary)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = headline,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
            val painter = rememberAsyncImagePainter(imageUrl)
            // Image and player both use weight(1f), so they split the height left after the
            // headline and spacer equally; for example, 800 dp minus a 40 dp headline and the 16
            // dp spacer gives each 372 dp.
            Image(
                painter = painter,
				contentDescription = "Forecast picture",
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 16.dp, vertical = 0.dp),
                contentScale = ContentScale.FillHeight
            )
            Spacer(Modifier.height(16.dp))
            ExoPlayerView(
                modifier = Modifier
					.fillMaxWidth()
					.weight(1f)
					.padding(horizontal = 16.dp, vertical = 0.dp),
                videoUrl = videoUrl
            )
        }
    }
}

@Composable
fun ExoPlayerView(modifier: Modifier, videoUrl: String) {
    val context = LocalContext.current
    // Unkeyed remember keeps the same player across recompositions, so a new URL reuses it rather
    // than building another.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            playWhenReady = true
            repeatMode = Player.REPEAT_MODE_ALL
        }
    }
    // Keying on videoUrl makes a new MediaItem only when the URL changes, which restarts the
    // effect below and reloads the player.
    val mediaItem = remember(videoUrl) { MediaItem.fromUri(videoUrl) }

    LaunchedEffect(mediaItem) {
        player.setMediaItem(mediaItem)
        player.prepare()
    }

    // The Unit key runs this effect once, so release happens only when the composable leaves
    // composition.
    DisposableEffect(Unit) {
        onDispose { player.release() }
    }

    AndroidView(
        factory = { ctx: Context ->
            PlayerView(ctx).apply {
                this.player = player
                // Hides the on-screen playback controls.
                useController = false
            }
        },
        modifier = modifier
    )
}
