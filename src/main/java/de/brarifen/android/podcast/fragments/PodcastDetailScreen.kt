/*
 * Shows the selected podcast's cover, title, description and playback controls, and drives
 * playback by sending Intents to MediaService through startForegroundService. Each Intent carries
 * a command string in its ACTION extra. The view model is the shared state: playing picks the
 * button's branch and icon, seekPosition feeds the slider, current and duration feed the time
 * labels, and selectedPodcast supplies the episode data. Pressing play first downloads the mp3
 * through RssFeedPodcastManager, and only its callback sends PLAY. selectedPodcast is cast to
 * Podcast at every use, so it must already hold a Podcast before this screen is composed.
 */
package de.brarifen.android.podcast.fragments

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import de.brarifen.android.base.services.MediaService
import de.brarifen.android.podcast.R
import de.brarifen.android.podcast.managers.RssFeedPodcastManager
import de.brarifen.android.podcast.model.Podcast

/**
 * Stateless apart from the remembered scroll state. Every control reads or writes the view model's
 * fields, and every command goes out as an Intent instead of a direct call to the player.
 */
@Composable
fun PodcastDetailScreen(viewModel: PodcastViewModel) {
    // Remembered so the scroll offset of the column survives recomposition.
    val scrollState = rememberScrollState()
    // Taken from the composition and captured by every click handler below to build Intents and
    // start the service.
    val ctx: Context = LocalContext.current
    val accentColor = colorResource(R.color.colorAccent)

    Scaffold(
        floatingActionButton = {
            FloatingActionButton(
                backgroundColor = accentColor,
                onClick = {
                    if (viewModel.playing.value) {
                        // stop
                        try {
                            // The Intent is built for the service class itself, so the command
                            // string in ACTION decides what the service does with it.
                            val intent = Intent(ctx, MediaService::class.java)
                            intent.putExtra(
                                "ACTION",
                                "de.brarifen.action.STOP"
                            )
                            // The UI state is updated before the service is started. If
                            // startForegroundService throws, the catch logs it, but playing stays
                            // false and the slider stays at its end.
                            viewModel.seekPosition.value = 100f
                            viewModel.playing.value = false
                            ctx.startForegroundService(intent);
                        } catch (e: Exception) {
                            // Failures are only logged; nothing is shown to the user and the state
                            // set above is not rolled back.
                            Log.e("MonaLisaApp", "unable to stop playback", e)
                        }
                    } else {
                        // A fresh manager is made on every press. The file name is the podcast's
                        // filename plus ".mp3", so an episode with the same filename reuses the
                        // same name.
                        val mgr = RssFeedPodcastManager(ctx)
                        mgr.downloadFile(
                            ctx, (viewModel.selectedPodcast.value as Podcast).mp3,
                            (viewModel.selectedPodcast.value as Podcast).filename + ".mp3"
                        ) {
                            // This try wraps only the callback body; an exception thrown by
                            // downloadFile itself is not caught here.
                            try {
                                val intent = Intent(ctx, MediaService::class.java)
                                intent.putExtra(
                                    "ACTION",
                                    "de.brarifen.action.PLAY"
                                )
                                // The value the download callback passes in is forwarded unchanged
                                // as the PATH extra for the service.
                                intent.putExtra(
                                    "PATH",
                                    it
                                )
                                // Playback is marked as started and the slider is reset to the
                                // start before the service receives PLAY.
                                viewModel.playing.value = true
                                viewModel.seekPosition.value = 0f
                                ctx.startForegroundService(intent)
                            } catch (e: Exception) {
                                Log.e("MonaLisaApp", "unable to start playback", e)
                            }
                        }
                    }
                }
            )
            {
                // The icon follows the same playing flag that decides which branch the click
                // takes, so stop is shown only while playing is true.
                if (viewModel.playing.value) {
                    Icon(painterResource(id = R.drawable.ic_stop_black_24dp), "Stop")
                } else {
                    Icon(painterResource(id = R.drawable.ic_music_note_black_24dp), "Play")
                }
            }
        },
        content = { padding ->
            Column(
                modifier = Modifier
                    .padding(padding)
                    .verticalScroll(scrollState)
            ) {
                //  Cover image
                Image(
                    painter = rememberAsyncImagePainter(
                        (viewModel.selectedPodcast.value as Podcast).image_url
                    ),
                    contentDescription = (viewModel.selectedPodcast.value as Podcast).title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(300.dp),
                    contentScale = ContentScale.Crop
                )

                //  Header
                Text(
                    (viewModel.selectedPodcast.value as Podcast).title,
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.h6,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                //  Row with slider
                Column() {

                    // Rewind button, seek slider and forward button in one line. The slider takes
                    // weight 1 so it fills whatever width the two buttons leave.
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
                        verticalAlignment = Alignment.CenterVertically
                    )
                    {
                        //  rewind action
                        IconButton(
                            onClick = {
                                val intent = Intent(ctx, MediaService::class.java)
                                intent.putExtra(
                                    "ACTION",
                                    "de.brarifen.action.SEEKMINUSTEN"
                                )
                                ctx.startForegroundService(intent)
                            },
                            content = {
                                Icon(
                                    Icons.Default.FastRewind,
                                    "replay -10 sec"
                                )
                            })

                        // Fixed gaps keep the slider's touch area apart from the buttons.
                        Spacer(modifier = Modifier.width(4.dp))

                        //  seek
                        Slider(
                            value = viewModel.seekPosition.value,
                            modifier = Modifier
                                .weight(1F)
                                .padding(16.dp),
                            onValueChange = {
                                viewModel.seekPosition.value = it
                            },
                            valueRange = 0f..100f,
                            steps = 0,
                            onValueChangeFinished = {
                                try {
                                    // onValueChange only updates seekPosition while dragging. The
                                    // command is sent once, when the drag ends, with the position
                                    // truncated to an Int in 0..100; for example 42.7f is sent as
                                    // 42.
                                    val intent = Intent(ctx, MediaService::class.java)
                                    intent.putExtra(
                                        "ACTION",
                                        "de.brarifen.action.SEEK"
                                    )
                                    intent.putExtra(
                                        "POSITION",
                                        viewModel.seekPosition.value.toInt()
                                    )
                                    // Seeking does not change playing or seekPosition here. The
                                    // slider keeps the dropped value until something else writes
                                    // seekPosition.
                                    ctx.startForegroundService(intent);
                                } catch (e: Exception) {
                                    Log.e("MonaLisaApp", "unable to seek", e)
                                }
                            }
                        )

                        // Same fixed gap as on the rewind side, so the slider stays centred
                        // between the buttons.
                        Spacer(modifier = Modifier.width(4.dp))

                        //  replay +10 sec
                        IconButton(
                            onClick = {
                                val intent = Intent(ctx, MediaService::class.java)
                                intent.putExtra(
                                    "ACTION",
                                    "de.brarifen.action.SEEKPLUSTEN"
                                )
                                ctx.startForegroundService(intent)
                            },
                            content = {
                                Icon(
                                    Icons.Default.FastForward,
                                    "replay +10 sec"
                                )
                            })
                    }

                    // current and duration are converted to Long before formatting, so any
                    // fractional part is dropped. For example, 3725000 becomes 01:02:05.
                    val str1 = convertMillisToTimeFormat(
                        viewModel.current.value.toLong()
                    )

                    val str2 = convertMillisToTimeFormat(
                        viewModel.duration.value.toLong()
                    )

                    // Elapsed time sits on the left and total duration on the right.
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
                        verticalAlignment = Alignment.CenterVertically
                    )
                    {
                        Text(str1)
                        // The weighted spacer takes all free width, pushing the second label to
                        // the far edge.
                        Spacer(modifier = Modifier.weight(1F))
                        Text(str2)
                    }
                }

                //  Content
                Text(
                    (viewModel.selectedPodcast.value as Podcast).description,
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.body1,
                )
            }
        }
    )
}

/**
 * Turns a millisecond count into a zero-padded hours, minutes and seconds string for the time
 * labels.
 */
fun convertMillisToTimeFormat(milliseconds: Long): String {
    // Integer division truncates, so 59999 ms gives 59 seconds and leftover milliseconds never
    // round up.
    val seconds = (milliseconds / 1000) % 60
    val minutes = (milliseconds / (60 * 1000)) % 60
    // Hours wrap at 24. For example, 90000000 ms is 25 hours, and 25 % 24 = 1, so it prints
    // 01:00:00.
    val hours = (milliseconds / (60 * 60 * 1000)) % 24
    // %02d pads each field to at least two digits but does not cap it.
    return String.format("%02d:%02d:%02d", hours, minutes, seconds)
}
