/*
 * Checks that the module's init downloads the pages into Room and that the manager reads them back
 * as type 17 with their names, images and positions. It also checks that an error answer makes
 * init report failure.
 */
package de.brarifen.android.aerslabelgir

import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import de.brarifen.android.aerslabelgir.managers.RoomAerslabelgirManager
import de.brarifen.app.App
import de.brarifen.awaitValue
import de.brarifen.initModule
import de.brarifen.startBackend
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import de.brarifen.android.aerslabelgir.model.Aerslabelgir as Page

@RunWith(RobolectricTestRunner::class)
class AerslabelgirTest {
    /**
     * The manifest's App supplies the context that the module and the manager use.
     */
    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * The manager's LiveData are cast to lists of pages, which is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    @Test
    fun initDownloadsThePagesAndTheMapGetsThemAsType17() {
        // Two pages are served, one with an image URL and one with a null image URL, and both are
        // expected to be stored.
        startBackend("""[{"id":5,"slug":"selvogur","title":"Selvogur","image_url":"http://localhost:8765/selvogur.jpg","latitude":63.83,"longitude":-21.66},
            {"id":6,"slug":"hekla","title":"Hekla","image_url":null,"latitude":63.99,"longitude":-19.67}]""").use { server ->
            assertEquals("success", initModule(Aerslabelgir(), app).first)
            // takeRequest blocks until the request has arrived, which confirms the path that init
            // fetched.
            assertEquals("/api/aerslabelgirs", server.takeRequest().path)

            // as GeneralManager asks for type 17: without a type filter
            val manager = RoomAerslabelgirManager(app)
            // null applies no type filter. awaitValue also waits until Room's write is visible to
            // the query.
            assertEquals(2, manager.getCount(null)!!.awaitValue())
            assertEquals(2, (manager.getAllLiveData(null) as LiveData<List<Page>>).awaitValue().size)
            // Looks up the page by its id of 5 and expects exactly one match.
            val page = (manager.getLiveData(5L, null) as LiveData<List<Page>>).awaitValue().single()
            assertEquals("Selvogur", page.getName())
            assertEquals(17, page.getType())
            assertEquals("http://localhost:8765/selvogur.jpg", page.getImageUrl())
            // The array overload selects by id. A delta of 0.0 demands the exact stored longitude.
            assertEquals(-19.67, (manager.getLiveData(longArrayOf(6), null) as LiveData<List<Page>>).awaitValue().single().position.longitude, 0.0)
        }
    }

    @Test
    fun aFailedDownloadIsReported() {
        // No bodies are queued at start, so the only request gets the 503 error answer.
        startBackend().use { server ->
            server.enqueue(MockResponse().setResponseCode(503))
            assertEquals("failure", initModule(Aerslabelgir(), app).first)
        }
    }
}
