/*
 * Feeds data-only push messages into the messaging service. It checks the posted notifications,
 * the payload carried by their tap intent, and what the archive screen shows afterwards. Every
 * test that expects a notification grants POST_NOTIFICATIONS first, because without it nothing is
 * posted.
 */
package de.brarifen.android.base

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.base.fragments.NotificationArchiveFragment
import de.brarifen.android.base.model.Payload
import de.brarifen.app.App
import de.brarifen.app.services.MyFirebaseMessagingService
import de.brarifen.screenTexts
import de.brarifen.startMainActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationArchiveTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun push(vararg data: Pair<String, String>) {
        // A fresh service instance is created for each message, and the pairs become the message's
        // data map.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("device").setData(mapOf(*data)).build())
    }

    /**
     * Reads every notification posted so far through the shadow of the system NotificationManager.
     */
    private fun notifications() = shadowOf(ApplicationProvider.getApplicationContext<Context>()
        .getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun pushBecomesANotificationAndLandsInTheArchive() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        push("type" to "ALERT_SHOWWEBPAGE", "title" to "Puffins", "text" to "old", "story_url" to "http://localhost/a")
        push("type" to "ALERT_SHOWWEBPAGE", "title" to "Aurora", "text" to "tonight", "placeID" to "4")
        push("type" to "ALERT_SHOWWEBPAGE", "title" to "Puffins", "text" to "new")

        // Each push posts its own notification, even when a title repeats.
        assertEquals(3, notifications().size)
        // android.text and android.title are the standard notification extras for the body and the
        // title.
        val notification = notifications().single { it.extras.getString("android.text") == "old" }
        assertEquals("Puffins", notification.extras.getString("android.title"))
        val tap = shadowOf(notification.contentIntent).savedIntents.last()
        // The tap intent carries the Payload as JSON, which Gson turns back into the object.
        assertEquals("http://localhost/a", Gson().fromJson(tap.getStringExtra("payload"), Payload::class.java).story_url)

        val activity = startMainActivity().get()
        activity.switchContent(R.id.contentMain, NotificationArchiveFragment(), false)
        // Idling the looper lets the fragment attach before Compose is polled.
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText("Aurora").fetchSemanticsNodes().isNotEmpty() }
        val texts = screenTexts(activity)
        // The archive holds one entry per title with its latest text, newest first: the third push
        // replaced old with new, so Puffins comes before Aurora.
        assertEquals(listOf("Puffins", "new", "Aurora", "tonight"), texts.filter { it in setOf("Puffins", "Aurora", "new", "old", "tonight") })
    }

    @Test
    fun skuBoughtPushCreditsTheSkuAndOpensItsScreen() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // For SKU_BOUGHT, the inviter field names the SKU to credit, and the notification opens a
        // screen, so its payload type is OPEN_SCREEN.
        push("type" to "SKU_BOUGHT", "title" to "Thanks", "inviter" to "tour_golden_circle", "screen" to "TOURS")
        val app = ApplicationProvider.getApplicationContext<App>()
        assertTrue(app.dataManager.userOwns("tour_golden_circle"))
        val payload = Gson().fromJson(shadowOf(notifications().single().contentIntent).savedIntents.last().getStringExtra("payload"), Payload::class.java)
        assertEquals("OPEN_SCREEN", payload.type)
    }

    @Test
    fun withoutPermissionNoNotificationIsShown() {
        push("type" to "ALERT_SHOWWEBPAGE", "title" to "Quiet")
        assertTrue(notifications().isEmpty())
    }
}
