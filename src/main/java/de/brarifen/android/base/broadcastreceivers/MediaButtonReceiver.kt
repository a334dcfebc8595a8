/*
 * Stops TextToSpeechService whenever a media-button broadcast arrives.
 */
package de.brarifen.android.base.broadcastreceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.brarifen.android.base.services.TextToSpeechService

/**
 * Media buttons while the app speaks (e.g. a headset's button): any press stops the speech.
 */
class MediaButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored. The key event is never read, so every press stops the
        // service, and stopping a service that isn't running does nothing.
        if (intent.action == Intent.ACTION_MEDIA_BUTTON) {
            context.stopService(Intent(context, TextToSpeechService::class.java))
        }
    }
}
