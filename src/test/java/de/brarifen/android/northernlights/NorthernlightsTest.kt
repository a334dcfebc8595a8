/*
 * Starts the Northern Lights module against a stubbed backend and checks three results: the screen
 * it reports, the forecasts it keeps, and the request path it used. It also writes a sighting
 * through the manager and reads it back from the database. The read-back goes through a child
 * listener on the sightings reference, and the result is decoded by NorthernlightsUtil. Both tests
 * wait on awaitMain, which returns the block's value once it is non-null.
 */
package de.brarifen.android.northernlights

import android.app.Application
import android.location.Location
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import de.brarifen.android.aurora.fragments.AuroraFragment
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.northernlights.managers.FireBaseNorthernLightsManager
import de.brarifen.android.northernlights.model.NorthernlightSighting
import de.brarifen.android.northernlights.util.NorthernlightsUtil
import de.brarifen.awaitMain
import de.brarifen.startBackend
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NorthernlightsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun initKeepsTheForecastsAndReportsTheAuroraScreen() {
        // Only the "act" field of each keyed entry is kept, so the extra "moon" field of the
        // second entry leaves the expected map at 4 and 2.
        startBackend("""{"261214":{"act":4},"261215":{"act":2,"moon":[]}}""").use { server ->
            var item: NavigationItem? = null
            Northernlights().init(app, object : BaseModule.Callback {
                override fun onSuccess(navigationItem: NavigationItem?) { item = navigationItem }
                override fun onFailure(navigationItem: NavigationItem?) {}
            })
            assertEquals(AuroraFragment::class.java, awaitMain { item }.fragment)
            // A new manager instance sees the forecasts, so init must have stored them, not just
            // held them in the module.
            assertEquals(mapOf("261214" to 4, "261215" to 2), FireBaseNorthernLightsManager(app).auroraForecasts)
            assertEquals("/api/aurora_forecast/", server.takeRequest().path)
        }
    }

    @Test
    fun aReportedSightingReadsBackFromTheDatabase() {
        // The accuracy is 5f, which converts exactly to 5.0 when it is compared as a Double below.
        val location = Location("gps").apply { latitude = 64.1; longitude = -21.9; accuracy = 5f; time = 1000L }
        // The constructor order is id, user, date, location, title, description and votes, so
        // "Esja" is the title and "Green" is the description.
        FireBaseNorthernLightsManager(app).reportNorthernLights(app, NorthernlightSighting("n1", "me", Date(2000L), location, "Esja", "Green", 2))
        var read: NorthernlightSighting? = null
        // onChildAdded also fires for children that already exist, so the sighting written above
        // is delivered without any further write.
        FirebaseDatabase.getInstance().getReference(app.getString(R.string.firebase_schema_northernlightssightings))
            .addChildEventListener(object : ChildEventListener {
                override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                    read = NorthernlightsUtil().extractNorthernlightSightingFromDataSnapshot(snapshot)
                }
                override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
                override fun onChildRemoved(snapshot: DataSnapshot) {}
                override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
                override fun onCancelled(error: DatabaseError) {}
            })
        val sighting = awaitMain { read }
        // The date comes back as the same 2000 ms it was written with, which shows that the
        // conversion keeps milliseconds.
        assertEquals(listOf("n1", "me", "Esja", "Green", 2, 2000L), listOf(sighting.id, sighting.user, sighting.title, sighting.description, sighting.votes, sighting.date.time))
        assertEquals(listOf(64.1, -21.9, 5.0), listOf(sighting.location.latitude, sighting.location.longitude, sighting.location.accuracy.toDouble()))
    }
}
