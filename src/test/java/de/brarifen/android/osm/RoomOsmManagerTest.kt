/*
 * Robolectric tests of RoomOsmManager against a MockWebServer. Places are stored under the key
 * "type_value", such as "amenity_cafe". The time of the last successful download is kept under
 * LAST_UPDATE in the app's ".OSM" shared preferences and read back to check when init fetches. The
 * first test downloads cafes, reads them by key, id and count, and resets; the second walks
 * through a failure, a success, a skipped fetch and a fetch due to age.
 */
package de.brarifen.android.osm

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import de.brarifen.RecordingCallback
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.osm.managers.RoomOsmManager
import de.brarifen.android.osm.model.OsmPlace
import de.brarifen.app.App
import de.brarifen.awaitMain
import de.brarifen.awaitValue
import de.brarifen.startBackend
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomOsmManagerTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val cafes = """{"elements":[{"id":11,"lat":64.14,"lon":-21.93,"tags":{"name":"Mokka"}},{"id":12,"lat":65.68,"lon":-18.09,"tags":{"name":"Bláa kannan"}}]}"""

    @Suppress("UNCHECKED_CAST")
    private fun places(data: LiveData<*>) = (data as LiveData<List<OsmPlace>>)

    /**
     * Reads 0 while no download has succeeded or after a reset.
     */
    private fun lastUpdate() = app.getSharedPreferences(app.packageName + ".OSM", Context.MODE_PRIVATE).getLong("LAST_UPDATE", 0)

    @Test
    fun initDownloadsThePlacesOfATypeAndServesThem() {
        startBackend(cafes).use { server ->
            val manager = RoomOsmManager(app)
            manager.init(app, null, "amenity", "cafe")

            assertEquals(2, manager.getCount("amenity_cafe").awaitValue { it == 2 })
            // The request names the type and value followed by a fixed bounding box.
            assertEquals("/api/osm/amenity/cafe/63.158493/-24.728283/66.704447/-13.335461", server.takeRequest().path)
            val all = places(manager.getAllLiveData("amenity_cafe")).awaitValue { it.size == 2 }
            // Both places get the name "Café", not the name in their tags, and the description
            // lists the tags with each key in bold.
            assertEquals(listOf("Café", "Café"), all.map { it.getName() })
            assertTrue(all[0].getDescription().startsWith("<b>name</b>: "))
            // A delta of 0.0 makes the latitude comparison exact.
            assertEquals(65.68, places(manager.getLiveData(12L, "amenity_cafe")).awaitValue().single().position.latitude, 0.0)
            assertEquals(2, places(manager.getLiveData(longArrayOf(11, 12), "amenity_cafe")).awaitValue().size)
            // Places stored under one key are not served under another.
            assertEquals(0, places(manager.getAllLiveData("amenity_atm")).awaitValue().size)
            assertTrue(System.currentTimeMillis() - awaitMain { lastUpdate().takeIf { it > 0 } } < 60_000) // written after the insert

            manager.reset(app)
            assertEquals(0L, lastUpdate())
            // A fresh manager instance sees the emptied store too.
            assertEquals(0, RoomOsmManager(app).getCount("amenity_cafe").awaitValue())
        }
    }

    @Test
    fun placesAreFetchedAgainWhenNoneAreStoredOrTheyAreOlderThanFiveDaysAndEachInitReportsItsEnd() {
        startBackend().use { server ->
            server.enqueue(MockResponse().setResponseCode(500))
            server.enqueue(MockResponse().setBody(cafes))
            server.enqueue(MockResponse().setBody(cafes))
            val manager = RoomOsmManager(app)
            val callback = RecordingCallback()
            manager.init(app, callback, "amenity", "cafe")
            server.takeRequest()
            awaitMain { callback.failures.takeIf { it.size == 1 } }
            // The 500 answer fails init and leaves LAST_UPDATE at 0, so the next init has no
            // stored places and fetches again.
            assertEquals(0L, lastUpdate())

            manager.init(app, callback, "amenity", "cafe")
            manager.getCount("amenity_cafe").awaitValue { it == 2 }
            server.takeRequest()
            awaitMain { lastUpdate().takeIf { it > 0 } } // written after the insert
            awaitMain { callback.successes.takeIf { it.size == 1 } }

            manager.init(app, callback, "amenity", "cafe")
            // With places stored and a fresh LAST_UPDATE, init makes no request within a second
            // yet still reports success, while the single failure stays counted.
            assertNull(server.takeRequest(1, TimeUnit.SECONDS))
            awaitMain { callback.successes.takeIf { it.size == 2 } }
            assertEquals(1, callback.failures.size)

            app.getSharedPreferences(app.packageName + ".OSM", Context.MODE_PRIVATE).edit()
                .putLong("LAST_UPDATE", System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000).apply()
            manager.init(app, null, "amenity", "cafe")
            assertTrue(server.takeRequest(WAIT_LIMIT_MS, TimeUnit.MILLISECONDS)!!.path!!.startsWith("/api/osm/amenity/cafe/"))
        }
    }
}
