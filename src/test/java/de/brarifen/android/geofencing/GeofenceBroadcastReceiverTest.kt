/*
 * Drives GeofenceBroadcastReceiver directly with intents shaped like geofence events and checks
 * the notifications and speech it produces. setUp empties the fence database and stores Geysir and
 * Gullfoss, so every test starts from the same rows. transition builds the event intent, and the
 * PendingIntents behind the notification buttons are fed back into a receiver to check what they
 * do. Fence removal finishes off the calling thread, so the tests poll storedIds through
 * awaitMain.
 */
package de.brarifen.android.geofencing

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.common.internal.safeparcel.SafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.Geofence
import de.brarifen.ShadowGoogleApi
import de.brarifen.android.base.services.TextToSpeechService
import de.brarifen.android.geofencing.broadcastreceivers.GeofenceBroadcastReceiver
import de.brarifen.android.geofencing.db.FenceDatabase
import de.brarifen.android.geofencing.model.Fence
import de.brarifen.app.App
import de.brarifen.awaitMain
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGoogleApi::class])
class GeofenceBroadcastReceiverTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val dao = FenceDatabase.getDatabase(app).fenceDao()
    private val geysir = "Geysir 123e4567-e89b-12d3-a456-426614174001"
    private val gullfoss = "Gullfoss 123e4567-e89b-12d3-a456-426614174002"

    @Before
    fun setUp() {
        // The receiver posts notifications, which need this runtime permission from API 33.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        runBlocking {
            dao.deleteAll()
            // Both fences last 43,200,000 ms (12 hours) from now and use transition types 3, which
            // is ENTER (1) or EXIT (2). The ids are the name plus a UUID, matching the request ids
            // the events below carry.
            dao.insert(Fence(geysir, "Geysir", "Hot spring", "http://localhost:8765/place/1", 64.31, -20.30, 200f, System.currentTimeMillis(), 43200000L, 3))
            dao.insert(Fence(gullfoss, "Gullfoss", "Waterfall", "http://localhost:8765/place/2", 64.33, -20.12, 200f, System.currentTimeMillis(), 43200000L, 3))
        }
    }

    /** What Google Play services hands the receiver when the device crosses the fences with these ids at Geysir. */
    private fun transition(type: Int, vararg ids: String): Intent {
        // The triggering location sits exactly on Geysir's centre, which is why the notification
        // text below shows 0 m.
        val intent = Intent(app, GeofenceBroadcastReceiver::class.java).setAction("com.google.android.gms.location.Geofence")
            .putExtra("com.google.android.location.intent.extra.transition", type)
            .putExtra("com.google.android.location.intent.extra.triggering_location", Location("fused").apply { latitude = 64.31; longitude = -20.30 })
        val geofences = ids.map { Geofence.Builder().setRequestId(it).setCircularRegion(64.31, -20.30, 200f).setExpirationDuration(1000).setTransitionTypes(type).build() as SafeParcelable }
        // The geofence list is stored as serialized SafeParcelables under the list key. Each
        // request id must match a stored fence for a notification to appear, as the Hekla case
        // shows.
        SafeParcelableSerializer.serializeIterableToIntentExtra(geofences, intent, "com.google.android.location.intent.extra.geofence_list")
        return intent
    }

    private fun notifications(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Blocks on the DAO query and keeps only the ids, in the order the DAO returns them.
     */
    private fun storedIds() = runBlocking { dao.getAllFences() }.map { it.id }

    @Test
    fun enteringAStoredFenceNotifiesAndSpeaksAndNiceRemovesTheFence() {
        GeofenceBroadcastReceiver().onReceive(app, transition(Geofence.GEOFENCE_TRANSITION_ENTER, geysir))

        val notification = notifications().single()
        assertEquals("🛬 Geysir", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("(📍 0 m) Hot spring", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Nice 👍", "Nope 👎", "Mehh 🤷"), notification.actions.map { it.title.toString() })
        val speech = shadowOf(app).nextStartedService
        assertEquals(TextToSpeechService::class.java.name, speech.component!!.className)
        assertEquals("You are close to Geysir", speech.getStringExtra("text"))

        // savedIntent is the Intent wrapped by the Nice action's PendingIntent, so delivering it
        // does what a tap on the button would. The notification disappears at once, but the fence
        // removal completes later, hence the polling.
        GeofenceBroadcastReceiver().onReceive(app, shadowOf(notification.actions[0].actionIntent).savedIntent)
        assertTrue(notifications().isEmpty())
        awaitMain { storedIds().takeIf { it == listOf(gullfoss) } }
    }

    @Test
    fun onlyStoredFencesNotifyAndEachNotificationsButtonsActOnItsOwnFence() {
        val receiver = GeofenceBroadcastReceiver()
        // Hekla has no stored fence and the bare intent carries no event extras, so neither may
        // produce a notification.
        receiver.onReceive(app, transition(Geofence.GEOFENCE_TRANSITION_EXIT, "Hekla 123e4567-e89b-12d3-a456-426614174003"))
        receiver.onReceive(app, Intent(app, GeofenceBroadcastReceiver::class.java))
        assertTrue(notifications().isEmpty())

        receiver.onReceive(app, transition(Geofence.GEOFENCE_TRANSITION_EXIT, geysir))
        Thread.sleep(5)
        receiver.onReceive(app, transition(Geofence.GEOFENCE_TRANSITION_ENTER, gullfoss))
        val left = notifications().single { it.extras.getString(Notification.EXTRA_TITLE) == "\uD83D\uDEAAGeysir" }
        assertNotNull(notifications().single { it.extras.getString(Notification.EXTRA_TITLE) == "🛬 Gullfoss" })

        // actions[1] is Nope on the exit notification. It removes only Geysir and cancels only its
        // own notification, so Gullfoss's one remains.
        receiver.onReceive(app, shadowOf(left.actions[1].actionIntent).savedIntent)
        awaitMain { storedIds().takeIf { it == listOf(gullfoss) } }
        assertEquals(1, notifications().size)
    }
}
