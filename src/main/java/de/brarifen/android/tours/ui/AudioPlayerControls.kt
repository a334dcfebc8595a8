/*
 * Draws a media-player card whose buttons and slider send commands to MediaService and whose
 * labels read playback state from an AudioPlayerViewModel. Each action puts an "ACTION" extra on
 * an Intent, plus "POSITION" or "PATH" where needed, and starts the service as a foreground
 * service. The play button first downloads the file through DownloadManager and only starts
 * playback from its callback. Taps update the view model's playing and seekPosition state
 * themselves, while current and duration are only read here, and most actions are also logged
 * through BaseActivity.gaTrackEvent.
 */
package de.brarifen.android.tours.ui

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.services.MediaService
import de.brarifen.android.tours.R
import de.brarifen.android.tours.managers.DownloadManager
import kotlinx.coroutines.launch

@Composable
fun AudioPlayerControls(modifier: Modifier = Modifier, viewModel: AudioPlayerViewModel)
{
    //Define context and activity
    val context = LocalContext.current
    // The hard cast ties this composable to a BaseActivity host; any other activity, or none,
    // makes the cast throw during composition.
    val activity = LocalActivity.current as BaseActivity

    Card(modifier) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start ) {
            Row(
                Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The seek buttons act only while the view model reports playback; when stopped, a
                // tap does nothing.
                IconButton(
                    onClick = {
                        if (viewModel.playing.value) {
                            //Handle event if playing
                            val serviceIntent = Intent(context, MediaService::class.java)
                            serviceIntent.putExtra("ACTION", "de.brarifen.action.SEEKMINUSTEN")
                            context.startForegroundService(serviceIntent)
                            activity.gaTrackEvent("Audio","Seek", "Seek previous")
                        }
                    },
                ) {
                    Icon(painter = painterResource(R.drawable.baseline_skip_previous_24), "Seek -10s")
                }
                Spacer(Modifier.width(4.dp)) //Add space between elements
                // The slider works in percent of the track, not in milliseconds. Dragging only
                // writes seekPosition, so the thumb moves locally and no command is sent until the
                // drag ends in onValueChangeFinished.
                Slider(
                    value = viewModel.seekPosition.floatValue,
                    onValueChange = {position ->
                        //Allow skipping back and forth of the audio
                        viewModel.seekPosition.floatValue = position
                    },
                    modifier = Modifier
                        .weight(1f)
                        .padding(16.dp),
                    valueRange = 0f..100f, //Audio files start at 0% and end at 100%
                    steps = 0,
                    onValueChangeFinished = {
                        if (viewModel.playing.value) {
                            //Handle skip forward and back
                            try{
                                val serviceIntent = Intent(context, MediaService::class.java)
                                serviceIntent.putExtra("ACTION", "de.brarifen.action.SEEK")
                                // The percentage is truncated to an Int before it is sent, so a
                                // release at 42.7 seeks with POSITION 42.
                                serviceIntent.putExtra("POSITION", viewModel.seekPosition.floatValue.toInt())
                                context.startForegroundService(serviceIntent)
                            }
                            catch (e: Exception)
                            {
                                //Add logging entry in case an exception is thrown
                                Log.e("MonaLisaApp", "unable to seek", e)
                            }
                        }
                        else{
                            //Reset slider in case playback is stopped
                            viewModel.seekPosition.floatValue = 0F
                        }
                    }
                )
                Spacer(Modifier.width(4.dp)) //Add space between elements
                IconButton(
                    onClick = {
                        if (viewModel.playing.value) {
                            //Handle event if playing
                            val serviceIntent = Intent(context, MediaService::class.java)
                            serviceIntent.putExtra("ACTION", "de.brarifen.action.SEEKPLUSTEN")
                            context.startForegroundService(serviceIntent)
                            activity.gaTrackEvent("Audio","Seek", "Seek forward")
                        }
                    },
                ) {
                    Icon(painter = painterResource(R.drawable.baseline_skip_next_24), "Seek +10s")
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // current and duration are read as milliseconds; the float is truncated to Long
                // before formatting.
                Text(
                    text = convertMillisToTimeFormat(viewModel.current.floatValue.toLong())
                )
                // SpaceBetween puts the play/stop button midway between the elapsed time and the
                // total length.
                MainControls(Modifier, viewModel)
                Text(
                    text = convertMillisToTimeFormat(viewModel.duration.floatValue.toLong())
                )
            }
        }
    }
}

@Composable
fun MainControls(modifier: Modifier = Modifier, viewModel: AudioPlayerViewModel)
{
    //Define context and activity
    val context = LocalContext.current
    val activity = LocalActivity.current as BaseActivity
    // The scope is cancelled when MainControls leaves composition, so a toast launched after that
    // point is not shown.
    val coroutineScope = rememberCoroutineScope()

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One button toggles between stopping the current track and downloading and playing the
        // view model's file.
        IconButton(
            onClick = {
                if (viewModel.playing.value) {
                    try {
                        //Stop playing
                        val serviceIntent = Intent(context, MediaService::class.java)
                        serviceIntent.putExtra("ACTION", "de.brarifen.action.STOP")
                        // State is changed before the intent is sent: the slider jumps to 100 and
                        // playing turns false, so the icon shows play again even if starting the
                        // service then throws.
                        viewModel.seekPosition.floatValue = 100F
                        viewModel.playing.value = false
                        activity.gaTrackEvent("Audio", "Stop", "Stopped playing ${viewModel.fileName.value}")
                        context.startForegroundService(serviceIntent)
                    }
                    catch (e: Exception)
                    {
                        //Add logging entry in case an exception is thrown
                        Log.e("MonaLisaApp", "unable to stop playback", e)
                    }

                }
                else {
                    //Download audio file and start playing
                    var manager = DownloadManager()
                    // The callback receives the local path of the downloaded file; an empty path
                    // is treated as a failed download and nothing is played.
                    manager.downloadFile(context, viewModel.downloadUrl.value, viewModel.fileName.value) { path ->
                        try {
                            if (path.isEmpty()) {
                                //Display error as toast in case no file was downloaded
                                coroutineScope.launch {
                                    val toast = Toast.makeText(context, "Could not download audio file", Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                            } else {
                                //Start playing
                                val serviceIntent = Intent(context, MediaService::class.java)
                                serviceIntent.putExtra("ACTION", "de.brarifen.action.PLAY")
                                serviceIntent.putExtra("PATH", path)
                                // Setting playing before the intent swaps the icon to stop and
                                // enables the seek controls; the slider restarts at 0 for the new
                                // file.
                                viewModel.playing.value = true
                                viewModel.seekPosition.floatValue = 0F
                                activity.gaTrackEvent("Audio", "Play", "Playing ${viewModel.fileName.value}")
                                context.startForegroundService(serviceIntent)
                            }
                        } catch (e: Exception) {
                            //Add logging entry in case an exception is thrown
                            Log.e("MonaLisaApp", "unable to start playback", e)
                        }

                    }
                }
            },
        ) {
            // Because playing is read here during composition, a change to it recomposes the
            // button with the matching icon.
            Icon(
                //If playing, display stop icon, else display play icon
                painter = painterResource(if (viewModel.playing.value) R.drawable.baseline_stop_circle_24 else R.drawable.baseline_play_circle_24),
                contentDescription = "Play / pause",
                modifier = Modifier.size(72.dp))
        }
    }
}

/**
 * Splits a millisecond count into hours, minutes and seconds, each zero-padded to two digits. For
 * 3723500 ms: 3723500/1000 = 3723, and 3723 % 60 = 3 seconds; 3723500/60000 = 62, and 62 % 60 = 2
 * minutes; 3723500/3600000 = 1 hour, giving "01:02:03".
 */
fun convertMillisToTimeFormat(milliseconds: Long): String {
    val seconds = milliseconds / 1000 % 60
    val minutes = milliseconds / 60000 % 60
    // Hours wrap at 24, so 25 hours (90000000 ms) prints as "01:00:00".
    val hours = milliseconds / 3600000 % 24
    return String.format("%02d:%02d:%02d", hours, minutes, seconds)
}
