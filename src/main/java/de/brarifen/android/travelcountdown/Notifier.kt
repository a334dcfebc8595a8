package de.brarifen.android.travelcountdown

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder

import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.broadcastreceivers.NotificationBroadcastReceiver
import de.brarifen.android.base.model.Payload
import de.brarifen.android.travelcountdown.api.BackendManager
import de.brarifen.android.travelcountdown.model.TravelCountdownTodoItem

class Notifier(private val app: Application) {
    private val DEFAULT_CHANNEL_ID =
        "de.brarifen.android.travelcountdown.notifications_travelcountdown"


    /**
     * Activity class that the notification's tap intent opens, set once from BaseApp in init.
     */
    private var clz : Class<out Activity>? = null
    init {
        // Throws ClassCastException when the application is not a BaseApp.
        val appBase = app as BaseApp
        clz = appBase.getMainActivityClass()
    }

    public fun fetchItemsAndNotify() {
        val prefs =
            app.getSharedPreferences("TRAVELCOUNTDOWN", Context.MODE_PRIVATE)
        // -1 marks an unset date; without a date no backend call is made at all.
        val travelDate = prefs.getLong("TRAVELDATE", -1)
        if (travelDate == -1L) {
            Log.d("MonaLisaApp", "Notifier::fetchItemsAndNotify: Travel date was not set")
            return
        }
        // A new BackendManager is built on every call, using the base URL from the
        // backend_base_url string resource.
        val backendManager = BackendManager(app.getString(R.string.backend_base_url))
        backendManager.getTravelCountdownTodoItemsFromBackend(
            { todoItems ->
                for (todo in todoItems) {
                    // Items are checked in the order the backend returns them; items not still
                    // open for travelDate are skipped without touching the timestamp.
                    if (todo.stillOpen(travelDate)) {
                        val now = System.currentTimeMillis()
                        val lastNotification =
                            prefs.getLong("LAST_NOTIFICATION", -1)
                        // No stored timestamp means no notification was ever shown, so the first
                        // open item is shown right away.
                        if (lastNotification == -1L) {
                            Log.d(
                                "MonaLisaApp",
                                "First time checking last notification for travel countdown items"
                            )
                            createChannelAndShowNotification(todo)
                            prefs.edit().putLong("LAST_NOTIFICATION", now)
                                .apply()
                            // Returns from the whole success lambda, not just this iteration, so
                            // at most one notification is shown per fetch.
                            return@getTravelCountdownTodoItemsFromBackend
                        }
                        val timeSinceLastNotification =
                            now - lastNotification
                        // The threshold is 1000*60*60*24*2 = 172,800,000 ms, two days, which still
                        // fits in an Int. Example: a last notification 3 days ago gives
                        // 259,200,000 ms, above the threshold, so a notification is shown.
                        if (timeSinceLastNotification > 1000 * 60 * 60 * 24 * 2) {
                            Log.d(
                                "MonaLisaApp",
                                "Notifiying user about travel countdown item"
                            )
                            createChannelAndShowNotification(todo)
                            prefs.edit().putLong("LAST_NOTIFICATION", now)
                                .apply()
                            return@getTravelCountdownTodoItemsFromBackend
                        }
                        // At exactly 172,800,000 ms neither branch acts; in both cases the loop
                        // moves on to the next open item, which compares the same stored timestamp
                        // again.
                        if (timeSinceLastNotification < 1000 * 60 * 60 * 24 * 2) {
                            Log.d(
                                "MonaLisaApp",
                                "Waiting at least 2 days between notifications"
                            )
                        }
                    }
                }
            }
        ) { error ->
            Log.e(
                "MonaLisaApp",
                "TravelCountdown::init: Error getting travel countdown todo items",
                error
            )
        }
    }

    /**
     * The channel is created before every notification, under the same DEFAULT_CHANNEL_ID that the
     * builder in showNotificationForItem posts to.
     */
    private fun createChannelAndShowNotification(item : TravelCountdownTodoItem) {
        // Create the notification channel before showing the notification
        createNotificationChannel();
        showNotificationForItem(item)
    }

    private fun showNotificationForItem(item : TravelCountdownTodoItem) {
        var builder = NotificationCompat.Builder(app, DEFAULT_CHANNEL_ID)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        // The title reads "<travel_countdown string>: <title_de>", and the body text is
        // message_de.
        builder.setContentTitle("" + app.getString(R.string.travel_countdown) + ": " + item.title_de)
        builder.setContentText(item.message_de)
        builder.priority = NotificationCompat.PRIORITY_DEFAULT
        builder.setAutoCancel(true)

        // The calling activity to open when tapping the notification
        val resultIntent = Intent(app, clz)

        // The tap intent carries the item as an OPEN_SCREEN payload for the TRAVELCOUNTDOWN
        // screen, serialized to JSON under the "payload" extra.
        var payload = Payload();
        payload.type = "OPEN_SCREEN";
        payload.screen = "TRAVELCOUNTDOWN";
        payload.title = item.title_de;
        payload.text = item.message_de;
        resultIntent.putExtra("payload", payload.json());

        // The content pending intent is taken from a TaskStackBuilder holding only the result
        // intent.
        val stackBuilder = TaskStackBuilder.create(app)
        stackBuilder.addNextIntent(resultIntent)

        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. A random request code keeps FLAG_CANCEL_CURRENT from cancelling the intent of an
        // earlier notification that is still shown.
        builder.setContentIntent(
            if (Build.VERSION.SDK_INT >= 31)
                stackBuilder.getPendingIntent(
                    kotlin.random.Random.nextInt(0, Integer.MAX_VALUE),
                    android.app.PendingIntent.FLAG_CANCEL_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
                )
            else
            stackBuilder.getPendingIntent(
                kotlin.random.Random.nextInt(0, Integer.MAX_VALUE),
                android.app.PendingIntent.FLAG_CANCEL_CURRENT
            )
        )



        // create intent for SWIPE notification
        val notificationDeletedIntent =
            Intent(app, NotificationBroadcastReceiver::class.java)

        // The receiver gets the action "notification_cancelled" and the title and message joined
        // by "::" in NOTIFICATION_TITLE.
        notificationDeletedIntent.action = "notification_cancelled"
        notificationDeletedIntent.putExtra(
            "NOTIFICATION_TITLE",
            item.title_de + "::" + item.message_de
        )

        // Always FLAG_IMMUTABLE here, unlike the content intent, which adds it only from API 31; a
        // random request code gives each notification its own delete intent.
        val pendingNotificationDeletedIntent = PendingIntent.getBroadcast(
            app,
            kotlin.random.Random.nextInt(0, Integer.MAX_VALUE),
            notificationDeletedIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        //add swipe (deleted intent) handler
        builder.setDeleteIntent(pendingNotificationDeletedIntent)



        val notificationManager = NotificationManagerCompat.from(app)
        // notificationId is a unique int for each notification that you must define
        // How to avoid multiple notifications being visible. Currently when a new notification
        // is created, the old (previous) is still visible.
        if (ActivityCompat.checkSelfPermission(app, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) {
            // Without POST_NOTIFICATIONS granted, nothing is posted and the method returns
            // quietly.
            return
        }
        // Drawn from 0 until Int.MAX_VALUE, so ids differ except by chance and each notify call
        // adds a separate notification.
        val notificationId =
            kotlin.random.Random.nextInt(0, Integer.MAX_VALUE)
        notificationManager.notify(notificationId, builder.build())
    }

    private fun createNotificationChannel() {
        val name: CharSequence = app.getString(R.string.notification_channel_name)
        val description: String = app.getString(R.string.notificartions_channel_description)
        // IMPORTANCE_DEFAULT on the channel matches the PRIORITY_DEFAULT set on the builder.
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(DEFAULT_CHANNEL_ID, name, importance)
        channel.description = description
        // The pattern alternates wait and vibrate: 0 ms delay, 1000 ms on, 500 ms off, 1000 ms on.
        channel.vibrationPattern = longArrayOf(0L, 1000L, 500L, 1000L)
        channel.lightColor = Color.RED
        channel.enableVibration(true)
        channel.enableLights(true)

        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        val notificationManager =
                app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}
