/*
 * Passes Firebase token refreshes and incoming push messages on to the shared base messaging
 * service.
 */
package de.brarifen.app.services

import com.google.firebase.messaging.RemoteMessage
import de.brarifen.android.base.services.BaseFirebaseMessagingService
import de.brarifen.app.activities.MainActivity

class MyFirebaseMessagingService : BaseFirebaseMessagingService() {

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Set on every message, before delegating, so the base handling runs with MainActivity
        // registered.
        super.setActivity(MainActivity::class.java)
        super.onMessageReceived(message)
    }

}
