/*
 * Runs a foreground service that, on an ACTION_START intent, shows an ongoing notification with a
 * Stop action and collects location updates from a LocationClient on an IO coroutine scope.
 * onCreate must build the LocationClient before any start request arrives, because start reads it.
 * Each location received re-posts the notification under the same id. ACTION_STOP, sent by the
 * notification's own button, takes the service out of the foreground and stops it, and onDestroy
 * then cancels the scope and with it the collection.
 */
package de.brarifen.android.base.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

import de.brarifen.android.base.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LocationService : Service() {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the whole scope, which lives
     * until onDestroy cancels it.
     */
    private  val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private lateinit var locationClient: LocationClient

    /**
     * Returning null means clients cannot bind, so the service is driven only by start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        val context: Context = applicationContext
        val locationProviderClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(applicationContext)
        locationClient = LocationClient(context, locationProviderClient)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An intent with no action or an unknown action falls through and does nothing.
        when (intent?.action) {
            ACTION_START -> start()
            ACTION_STOP -> stop()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun start() {
        val stopIntent = Intent(this.getApplication(), LocationService::class.java)
            .apply { action = ACTION_STOP }
        // The stop request comes back to this service's onStartCommand, and FLAG_UPDATE_CURRENT
        // refreshes an existing PendingIntent with the same request code instead of keeping its
        // old extras.
        val pendingIntent = PendingIntent.getForegroundService(application,
            ACTION_STOP_REQUEST_CODE, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // The channel must exist before anything is posted to "live_location_tracking", and
        // creating it again on each start does no harm.
        createNotificationChannel(this)
        val notification = NotificationCompat.Builder(this, "live_location_tracking")
            .setContentTitle(getString(R.string.tracking_location))
            .setContentText(getString(R.string.tracking_location_description))
            .setSmallIcon(R.mipmap.ic_launcher)
            .addAction(R.drawable.ic_stop, "Stop", pendingIntent)
            .setOngoing(true)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // catch only sees errors thrown upstream, so a failing location flow is logged and then
        // completes while the foreground notification stays.
        locationClient
            .getLocationUpdates(LOCATION_INTERVAL)
            .catch { e ->
                Log.e("MonaLisaApp", "LocationService: Error", e)
            }
            .onEach { location ->
                val lat = location.latitude.toString()
                val long = location.longitude.toString()
                val updatedNotification = notification
                    .setContentText(getString(R.string.tracking_location_description))
                // Notifying with FOREGROUND_SERVICE_ID replaces the foreground notification
                // instead of adding a second one.
                notificationManager.notify(FOREGROUND_SERVICE_ID, updatedNotification.build())
            }
            .launchIn(serviceScope)

        startForeground(FOREGROUND_SERVICE_ID, notification.build())
    }

    private fun stop() {
        // Passing true also removes the notification before stopSelf ends the service.
        stopForeground(true)
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        serviceScope.cancel()
    }

    private fun createNotificationChannel(context: Context) {
        val mChannel = NotificationChannel("live_location_tracking", "Live location tracking", NotificationManager.IMPORTANCE_LOW)
        mChannel.description = "Live location tracking"
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
    }

    companion object {
        const val LOCATION_INTERVAL = 5000L
        const val ACTION_START= "ACTION_START"
        const val ACTION_STOP = "ACTION_STOP"
        const val ACTION_STOP_REQUEST_CODE = 568966878
        const val FOREGROUND_SERVICE_ID = 325383239
    }
}
