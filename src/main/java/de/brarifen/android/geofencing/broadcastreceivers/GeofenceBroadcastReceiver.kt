/*
 * Turns geofence broadcasts from Play Services into notifications and handles the three feedback
 * buttons those notifications carry. onReceive routes by action: the three vote actions go to
 * handleAction, which looks the fence up through RoomGeofenceManager, removes it, records the
 * action and dismisses the notification. Every other intent is read as a GeofencingEvent, and each
 * triggering geofence is resolved to a stored Fence and passed to showFenceNotification. That
 * method posts a notification whose buttons point back at this receiver, then speaks the fence
 * name or plays a sound. The string fence_id and int notification_id extras tie the two paths
 * together.
 */
package de.brarifen.android.geofencing.broadcastreceivers

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Location
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.session.MediaSession
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.maps.model.LatLng

import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.broadcastreceivers.MediaButtonReceiver
import de.brarifen.android.base.services.TextToSpeechService
import de.brarifen.android.geofencing.R
import de.brarifen.android.geofencing.managers.RoomGeofenceManager
import de.brarifen.android.geofencing.model.Fence

class GeofenceBroadcastReceiver : BroadcastReceiver() {
    private val ACTION_UPVOTE = "upvote"
    private val ACTION_DOWNVOTE = "downvote"
    private val ACTION_MEHH = "mehh"

    private val REQUEST_CODE_UPVOTE = 68768614
    private val REQUEST_CODE_DOWNVOTE = 8765840
    private val REQUEST_CODE_MEHH = 8786426
    /**
     * Same value as REQUEST_CODE_UPVOTE, but it is used with getActivity and not getBroadcast, and
     * PendingIntents of different kinds are kept apart.
     */
    private val REQUEST_CODE_GEOFENCE_TRIGGERED = 68768614


    /**
     * Any action other than the three vote actions, including a null action, is treated as a
     * geofence transition.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_UPVOTE -> handleAction(context, intent, ACTION_UPVOTE)
            ACTION_DOWNVOTE -> handleAction(context, intent, ACTION_DOWNVOTE)
            ACTION_MEHH -> handleAction(context, intent, ACTION_MEHH)
            else -> handleGeofenceTransition(context, intent)
        }
    }

    private fun handleAction(ctx: Context, intent: Intent, action: String) {
        val app = ctx.applicationContext as BaseApp
        // A missing fence_id is looked up as an empty id; if no fence is found, nothing is tracked
        // or removed, but the notification is still dismissed below.
        val id = intent.getStringExtra("fence_id") ?: ""
        val fence = RoomGeofenceManager(ctx).getGeofenceById(id)
        fence?.let {
            app.gaTrackEvent("Location", "Geofence $action", fence.name)
            // The removal callback only logs, so any vote action deletes the fence whatever the
            // vote was.
            RoomGeofenceManager(ctx).removeGeofenceById(id) {
                Log.d("MonaLisaApp", "GeofenceBroadcastReceiver::handleAction: Removed ${fence.name} on $action")
            }
        }
        dismissNotification(ctx, intent)
    }

    private fun dismissNotification(ctx: Context, intent: Intent) {
        // -1 marks a missing extra, and in that case no notification is cancelled.
        val notificationId = intent.getIntExtra("notification_id", -1)
        if (notificationId != -1) {
            val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
        }
    }

    private fun handleGeofenceTransition(ctx: Context, intent: Intent) {
        val app = ctx.applicationContext as BaseApp

        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // A null event means the intent carries no geofencing data, so it is tracked as an error
        // and dropped.
        if (geofencingEvent == null) {
            val message = "Intent is no geofencing event"
            app.gaTrackEvent("Error", "GeofenceingEvent", message)
            Log.e(
                "MonaLisaApp",
                "GeofenceBroadcastReceiver::handleIntent: Intent $intent is no geofencing event"
            )
            return
        }
        // An error event is only logged and tracked, so no notifications are shown for it.
        if (geofencingEvent.hasError()) {
            val message = "GeofencingEvent error code:${geofencingEvent.errorCode}"
            app.gaTrackEvent("Error", "GeofenceingEvent", message)
            Log.e("MonaLisaApp", "GeofenceBroadcastReceiver::handleIntent: $message")
        } else {
            handleGeofencingEvent(ctx, geofencingEvent, app)
        }
    }

    private fun handleGeofencingEvent(
        ctx: Context,
        geofencingEvent: GeofencingEvent,
        app: BaseApp
    ) {
        // get the fence
        val fences = getFencesFromEvents(ctx, geofencingEvent)

        // get the user position
        val userPos = geofencingEvent.triggeringLocation?.let { location: Location ->
            LatLng(
                location.latitude,
                location.longitude
            )
        }

        // the transition type for this event
        when (geofencingEvent.geofenceTransition) {
            // The enter, dwell and exit branches differ only in the title prefix and the analytics
            // label; each fence gets its own notification.
            Geofence.GEOFENCE_TRANSITION_ENTER -> {
                for (fence in fences) {
                    showFenceNotification(ctx, userPos, "🛬 ", fence)
                    val distance = fence.getDistanceFrom(userPos)
                    app.gaTrackEvent("Location", "Geofence entered", "Entered $fence. Distance: $distance")
                }

                Log.d(
                    "MonaLisaApp",
                    "GeofenceBroadcastReceiver::handleIntent: Entered ${geofencingEvent.triggeringGeofences}"
                )
            }

            Geofence.GEOFENCE_TRANSITION_DWELL -> {
                for (fence in fences) {
                    showFenceNotification(ctx, userPos, "😴 ", fence)
                    val distance = fence.getDistanceFrom(userPos)
                    app.gaTrackEvent("Location", "Geofence dwell", "Dwelling at $fence. Distance: $distance")
                }
                Log.d(
                    "MonaLisaApp",
                    "GeofenceBroadcastReceiver::handleIntent: Dwelling at ${geofencingEvent.triggeringGeofences}"
                )
            }

            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                for (fence in fences) {
                    showFenceNotification(ctx, userPos, "\uD83D\uDEAA", fence)
                    val distance = fence.getDistanceFrom(userPos)
                    app.gaTrackEvent("Location", "Geofence exit", "Left $fence. Distance: $distance")
                }
                Log.d(
                    "MonaLisaApp",
                    "GeofenceBroadcastReceiver::handleIntent: Exited ${geofencingEvent.triggeringGeofences}"
                )
            }

            else -> Log.e(
                "MonaLisaApp",
                "GeofenceBroadcastReceiver::handleIntent: Unknown geofence transition ${geofencingEvent.geofenceTransition}"
            )
        }
    }

    fun showFenceNotification(ctx: Context, userPos: LatLng?, transition: String, fence: Fence) {
        val title = transition + fence.notificationTitle
        val description = fence.notificationText
        val url = fence.notificationURL
        // The current time truncated to Int serves as the notification id and as the offset for
        // the action request codes; two notifications posted in the same millisecond share an id,
        // and the second replaces the first.
        val id = System.currentTimeMillis().toInt()

        // Runs on every notification; creating a channel that already exists with the same id does
        // not reset the user's settings for it.
        createNotificationChannel(ctx)

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.putExtra("notification_id", id)
        // FLAG_IMMUTABLE is there because newer Android versions need PendingIntents to state
        // whether they are mutable; the content intent opens the fence's URL with ACTION_VIEW.
        val pendingIntent = PendingIntent.getActivity(ctx, REQUEST_CODE_GEOFENCE_TRIGGERED, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // Create an intent for the "Upvote" action
        val upvoteIntent = Intent(ctx, GeofenceBroadcastReceiver::class.java)
        // The intent names this receiver explicitly, and its action picks the handleAction branch
        // in onReceive.
        upvoteIntent.setAction(ACTION_UPVOTE)
        upvoteIntent.putExtra("fence_id", fence.id)
        upvoteIntent.putExtra("notification_id", id)
        // The notification id is added to each action's request code, so with FLAG_UPDATE_CURRENT
        // a later notification does not overwrite the fence_id and notification_id of earlier
        // notifications' buttons.
        val upvotePendingIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE_UPVOTE + id, upvoteIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // Create an intent for the "Downvote" action
        val downvoteIntent = Intent(ctx, GeofenceBroadcastReceiver::class.java)
        downvoteIntent.setAction(ACTION_DOWNVOTE)
        downvoteIntent.putExtra("fence_id", fence.id)
        downvoteIntent.putExtra("notification_id", id)
        val downvotePendingIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE_DOWNVOTE + id, downvoteIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // Create an intent for the "Mehh" action
        val mehhIntent = Intent(ctx, GeofenceBroadcastReceiver::class.java)
        mehhIntent.setAction(ACTION_MEHH)
        mehhIntent.putExtra("fence_id", fence.id)
        mehhIntent.putExtra("notification_id", id)
        val mehhPendingIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE_MEHH + id, mehhIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // The channel id must match the one created in createNotificationChannel. setSilent keeps
        // the notification quiet because the speech or sound below provides the audio.
        val notification = NotificationCompat.Builder(ctx, "geofences")
            .setSilent(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(ctx.resources, R.mipmap.ic_launcher))
            .setContentTitle(title)
            .setContentText("(\uD83D\uDCCD " + fence.getDistanceFrom(userPos) + ") " + description)
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .addAction(R.drawable.ic_explore_white_24dp, "Nice \uD83D\uDC4D", upvotePendingIntent)
            .addAction(R.drawable.ic_explore_white_24dp, "Nope \uD83D\uDC4E", downvotePendingIntent)
            .addAction(R.drawable.ic_explore_white_24dp, "Mehh \uD83E\uDD37", mehhPendingIntent)
            .setAutoCancel(true)
            .build()

        val notificationManager = NotificationManagerCompat.from(ctx)
        // Without POST_NOTIFICATIONS the method returns here, so neither the notification nor any
        // speech or sound happens.
        if (ActivityCompat.checkSelfPermission(
                ctx,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED) {
            Log.e("MonaLisaApp", "GeofenceBroadcastReceiver::show: No permission")
            return
        }
        notificationManager.notify(id, notification)

        // Play text to speech
        try {
            // An empty fence name gives the fallback sound; otherwise the text is handed to
            // TextToSpeechService as the "text" extra.
            if (fence.name.isNotEmpty()) {
                val startIntent = Intent(ctx, TextToSpeechService::class.java)
                startIntent.putExtra("text", ctx.getString(R.string.you_are_close_to, fence.name))
                ctx.startService(startIntent)
            } else {
                // Play bing in case we don't have a place to talk about
                val player = MediaPlayer.create(ctx, R.raw.bing)
                // The player is released once playback finishes, because nothing else holds a
                // reference to it.
                player.setOnCompletionListener { mediaPlayer -> mediaPlayer.release() }
                player.start()
            }
        } catch (e: Exception) {
            Log.e("MonaLisaApp", "GeofenceBroadcastReceiver::show: Error playing sound", e)
            return
        }
    }

    /**
     * Activates a MediaSession (with a media button receiver on Android S and later) and requests
     * transient audio focus tagged as spoken navigation guidance. The focus-change listener only
     * logs.
     */
    private fun requestAudioFocus(ctx: Context): Int {
        val audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val mediaSession = MediaSession(ctx, "GeofencingMediaSession")
        val componentName = ComponentName(ctx, MediaButtonReceiver::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mediaSession.setMediaButtonBroadcastReceiver(componentName)
        }
        mediaSession.isActive = true

        return when {
            audioManager.requestAudioFocus(
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
                    )
                    .setOnAudioFocusChangeListener { focusChange ->
                        Log.i(
                            "MonaLisaApp",
                            "GeofenceBroadcastReceiver::requestAudioFocus: Got audio focus: $focusChange"
                        )
                    }
                    .build()
            ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                Log.d(
                    "MonaLisaApp",
                    "GeofenceBroadcastReceiver::requestAudioFocus: Audio focus granted"
                )
            }

            else -> Log.e(
                "MonaLisaApp",
                "GeofenceBroadcastReceiver::requestAudioFocus: Audio focus not granted"
            )
        }
    }

    /**
     * The id "geofences" is the channel the builder in showFenceNotification posts to, so the two
     * strings must stay the same.
     */
    private fun createNotificationChannel(context: Context) {
        val id = "geofences"
        val name = "Geofence Channel"
        val description = "Notifications about nearby places"
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        val channel = NotificationChannel(id, name, importance)
        channel.description = description

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    private fun getFencesFromEvents(
        ctx: Context,
        geofencingEvent: GeofencingEvent
    ): List<Fence> {
        // Each Geofence's requestId is used as the stored fence id. A null or empty list of
        // triggering geofences gives an empty list, and so no notifications.
        val fenceList = ArrayList<Fence>()
        val geofences = geofencingEvent.triggeringGeofences

        if (geofences != null && geofences.isNotEmpty()) {
            for (geofence in geofences) {
                val fence = RoomGeofenceManager(ctx).getGeofenceById(geofence.requestId)
                fence?.let { fenceList.add(it) }
            }
        }
        return fenceList
    }
}
