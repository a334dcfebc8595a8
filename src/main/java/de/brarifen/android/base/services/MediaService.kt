/*
 * Plays one audio source at a time as a foreground service whose media-style notification has
 * buttons that send seek and stop requests back to it. onStartCommand routes each request by the
 * ACTION extra. While the player is playing it accepts play, stop, seek and 10-second jumps, and
 * otherwise only a play request with a valid URL or a non-empty PATH. play prepares the
 * MediaPlayer asynchronously, and onPrepared starts playback and a once-per-second progress
 * broadcast. Stop requests and setup errors send a "stop" extra on the same
 * MEDIA_PLAYBACK_PROGRESS action, and onDestroy shuts down the scheduler and releases the player.
 */
package de.brarifen.android.base.services

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.webkit.URLUtil

import androidx.core.app.NotificationCompat

import de.brarifen.android.base.R

import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class MediaService @JvmOverloads constructor(name: String? = "MediaService") : IntentService(name),
    MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    @Deprecated("Deprecated in Java")
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Null until a play request arrives, and set back to null by a stop request or onDestroy. Each
     * new play request gets a fresh MediaPlayer.
     */
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * A single thread runs the progress task, and once it is shut down in onDestroy it accepts no
     * further tasks.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    @Deprecated("Deprecated in Java")
    override fun onCreate() {
        super.onCreate()

        // Create notification channel
        val notificationChannel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            "Mediaplayer for Podcasts & other audio",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        // A null sound on the channel keeps the notification from playing a tone over the audio.
        notificationChannel.setSound(null, null)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)

        // Notification for foreground
        val intentPrevious = Intent(application, MediaService::class.java)
        intentPrevious.action = ACTION_SEEK_MINUS_10
        intentPrevious.putExtra(ACTION, ACTION_SEEK_MINUS_10)
        // The request codes 3, 7 and 11 keep the three PendingIntents apart. The stop intent has
        // no action, and PendingIntent matching ignores extras, so without its own code it could
        // match another one.
        val pendingIntentPrevious = PendingIntent.getService(
            this, 3, intentPrevious,
            PendingIntent.FLAG_IMMUTABLE
        )
        // Commands are read from the ACTION extra and not from the intent action, so this intent
        // needs only the extra.
        val intentStop = Intent(application, MediaService::class.java)
            .apply {
                putExtra(ACTION, ACTION_STOP)
            }
        val pendingIntentStop = PendingIntent.getService(
            this, 7, intentStop,
            PendingIntent.FLAG_IMMUTABLE
        )
        val intentFastForward = Intent(application, MediaService::class.java)
        intentFastForward.action = ACTION_SEEK_PLUS_10
        intentFastForward.putExtra(ACTION, ACTION_SEEK_PLUS_10)
        val pendingIntentFastForward = PendingIntent.getService(
            this, 11, intentFastForward,
            PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Audio")
            .addAction(R.drawable.ic_fast_rewind_black_24dp, "Back", pendingIntentPrevious)
            .addAction(R.drawable.ic_stop_black_24dp, "Stop", pendingIntentStop)
            .addAction(
                R.drawable.ic_fast_forward_black_24dp, "Fastforward",
                pendingIntentFastForward
            )
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setStyle(androidx.media.app.NotificationCompat.MediaStyle())
            .setDefaults(0)
            .setSound(null)
            .build()
        // Because the service enters the foreground in onCreate, the notification is shown as soon
        // as the service is created, before any command is handled.
        startForeground(NOTIFICATION_ID, notification)
    }

    @Deprecated("Deprecated in Java")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With START_STICKY the system may restart a killed service with a null intent. That case
        // is logged and the service stops.
        if (intent == null) {
            Log.e("MonaLisaApp", "MediaService without intent")
            stopSelf()
            return START_STICKY
        } else if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
            if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {

                when (intent.getStringExtra(ACTION)) {
                    ACTION_PLAY -> {
                        // PATH is used when it is non-empty, and otherwise URL is used, which may
                        // be null.
                        val path = intent.getStringExtra(PATH).takeUnless { TextUtils.isEmpty(it) }
                            ?: intent.getStringExtra(URL)
                        // The playing player is stopped and released before a fresh one takes its
                        // place in the field.
                        mMediaPlayer?.stop()
                        mMediaPlayer?.release()
                        mMediaPlayer = MediaPlayer()
                        play(path)
                    }


                    ACTION_STOP -> {
                        mMediaPlayer?.stop()
                        mMediaPlayer?.release()
                        mMediaPlayer = null
                        // Listeners of MEDIA_PLAYBACK_PROGRESS learn of the stop through the
                        // "stop" extra.
                        broadcastStop()
                        stopSelf()
                    }

                    ACTION_SEEK -> {
                        // POSITION is a percentage. For example, 25 on a 200000 ms track gives
                        // 0.25 and seeks to 50000 ms, and a missing extra seeks to 0.
                        val position = intent.getIntExtra(POSITION, 0) / 100f
                        val l = (mMediaPlayer!!.duration * position).toInt()
                        mMediaPlayer?.seekTo(l)
                    }
                    ACTION_SEEK_MINUS_10 -> {
                        // The jump is computed from the current position, for example 65000 ms
                        // becomes 55000 ms, and the plus branch below gives 75000 ms.
                        val jumpTo = mMediaPlayer!!.currentPosition - 10000
                        mMediaPlayer?.seekTo(jumpTo)
                    }
                    ACTION_SEEK_PLUS_10 -> {
                        val jumpTo = mMediaPlayer!!.currentPosition + 10000
                        mMediaPlayer?.seekTo(jumpTo)
                    }
                    else -> Log.e("MonaLisaApp", "MediaService: Sorry, could not execute this intent.")
                }
            } else {
                Log.e("MonaLisaApp", "MediaService: Sorry, player already existent and playing.")
            }
        } else {
            // Accepts a valid URL or a non-empty PATH; a non-empty PATH is passed to play first.
            if (!TextUtils.isEmpty(intent.getStringExtra(ACTION))
                && intent.getStringExtra(ACTION) == ACTION_PLAY && (URLUtil.isValidUrl
                    (intent.getStringExtra(URL)) || !TextUtils.isEmpty(intent.getStringExtra
                    (PATH)))
            ) {
                val path = intent.getStringExtra(PATH).takeUnless { TextUtils.isEmpty(it) }
                    ?: intent.getStringExtra(URL)
                mMediaPlayer = MediaPlayer()
                play(path)
            } else {
                Log.e("MonaLisaApp", "MediaService: Sorry, could not execute this intent.")
                // A rejected request stops the service only when no player exists, so an existing
                // player that is paused or still preparing keeps the service alive.
                if (mMediaPlayer == null) stopSelf()
            }
        }
        return START_STICKY
    }

    /**
     * Preparation is asynchronous; playback begins in onPrepared. Any setup exception is logged,
     * a stop is broadcast and the service stops.
     */
    private fun play(path: String?) {
        try {
            if(mMediaPlayer != null) {
                mMediaPlayer!!.setDataSource(path)
                mMediaPlayer!!.setOnErrorListener(this)
                // The listeners are attached before prepareAsync, so the prepared or error
                // callback cannot fire before they are set.
                mMediaPlayer!!.setOnPreparedListener(this)
                mMediaPlayer!!.setOnCompletionListener(this)
                mMediaPlayer!!.prepareAsync()
            }
        } catch (e: IOException) {
            Log.e(
                "MonaLisaApp",
                "MediaService: Sorry, some error occurred playing the file: " + path,
                e
            )
            broadcastStop()
            stopSelf()
        } catch(e: IllegalArgumentException) {
            Log.e(
                "MonaLisaApp",
                "MediaService: Sorry, some error occurred playing the file: " + path,
                e
            )
            broadcastStop()
            stopSelf()
        } catch(e: SecurityException) {
            Log.e(
                "MonaLisaApp",
                "MediaService: Sorry, some error occurred playing the file: " + path,
                e
            )
            broadcastStop()
            stopSelf()
        } catch(e: IllegalStateException) {
            Log.e(
                "MonaLisaApp",
                "MediaService: Sorry, some error occurred playing the file: " + path,
                e
            )
            broadcastStop()
            stopSelf()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onHandleIntent(intent: Intent?) {
        // onStartCommand is overridden without calling the superclass, so requests are not queued
        // to this method, and it only logs.
        Log.i("MonaLisaApp", "MediaService onHandleIntent: " + intent?.getStringExtra(ACTION))
    }

    override fun onPrepared(mediaPlayer: MediaPlayer?) {
        mMediaPlayer?.start()
        // Progress updates start only after playback has begun, so the first broadcast, run with
        // zero delay, sees a playing player.
        startProgressUpdates()
    }

    override fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
        Log.e("MonaLisaApp", "MediaService: Something went wrong: $what")
        // Returning false reports the error as unhandled, and MediaPlayer then calls onCompletion.
        return false
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroy() {
        super.onDestroy()
        // The scheduler is shut down before the player is released, so no further periodic
        // progress runs start.
        stopProgressUpdates()
        mMediaPlayer?.release()
        mMediaPlayer = null
    }

    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        // The player is released only if playback has really ended, and stopSelf then leads to
        // onDestroy.
        if (mediaPlayer != null && !mediaPlayer.isPlaying) {
            mediaPlayer.release()
            stopSelf()
        }
    }

    private fun broadcastProgress() {
        // No broadcast is sent while the player is paused, preparing or has been set to null.
        if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
            val currentPosition = mMediaPlayer!!.currentPosition
            val duration = mMediaPlayer!!.duration
            // This is the share of the track played in percent, for example 30000 ms of 120000 ms
            // gives 25.0.
            val progress = currentPosition.toFloat() / duration * 100
            val intent = Intent("MEDIA_PLAYBACK_PROGRESS")
            intent.putExtra("progress", progress)
            intent.putExtra("current", currentPosition.toFloat())
            intent.putExtra("duration", duration.toFloat())
            sendBroadcast(intent)
        }
    }

    private fun broadcastStop() {
        val intent = Intent("MEDIA_PLAYBACK_PROGRESS")
        intent.putExtra("stop", true)
        sendBroadcast(intent)
    }

    private fun startProgressUpdates() {
        // Send broadcast containing progress information every second
        val progressRunnable = Runnable { broadcastProgress() }
        // The task runs at once and then every second until the executor is shut down.
        scheduler.scheduleAtFixedRate(progressRunnable, 0, 1, TimeUnit.SECONDS)
    }

    private fun stopProgressUpdates() {
        scheduler.shutdown()
    }

    companion object {
        const val ACTION_PLAY = "de.brarifen.action.PLAY"
        const val ACTION_STOP = "de.brarifen.action.STOP"
        const val ACTION_SEEK = "de.brarifen.action.SEEK"
        const val ACTION_SEEK_MINUS_10 = "de.brarifen.action.SEEKMINUSTEN"
        const val ACTION_SEEK_PLUS_10 = "de.brarifen.action.SEEKPLUSTEN"
        const val URL = "URL"
        const val PATH = "PATH"
        const val ACTION = "ACTION"
        const val POSITION = "POSITION"
        const val NOTIFICATION_ID = 6784342
        private const val NOTIFICATION_CHANNEL_ID = "Mediaplayer"
    }
}
