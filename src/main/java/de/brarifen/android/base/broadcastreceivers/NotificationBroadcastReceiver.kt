/*
 * Logs a dismissed notification and tracks it under category Notifications, action Dismissed, with
 * the title as label.
 */
package de.brarifen.android.base.broadcastreceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import de.brarifen.android.base.BaseApp

/**
 * Receives the dismissal of a notification (action "notification_cancelled") and tracks it with
 * the notification's title and text.
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action returns at once.
        if (intent.action != "notification_cancelled") return
        // A missing title extra becomes an empty label, so the dismissal is still tracked.
        val title = intent.getStringExtra("NOTIFICATION_TITLE") ?: ""
        Log.i("MonaLisaApp", "NotificationBroadcastReceiver: Notification dismissed: $title")
        (context.applicationContext as BaseApp).gaTrackEvent("Notifications", "Dismissed", title)
    }
}
