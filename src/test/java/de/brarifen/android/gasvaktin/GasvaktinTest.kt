/*
 * Checks the Gasvaktin module against a mock backend. initModule runs the module's init and
 * returns its outcome as first, and the stations that init downloads are then read back through
 * RoomGasStationManager from the database it filled. The second test shows how repeated inits
 * decide whether to ask the backend again.
 */
package de.brarifen.android.gasvaktin

import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import de.brarifen.android.gasvaktin.managers.RoomGasStationManager
import de.brarifen.android.gasvaktin.model.GasStation
import de.brarifen.app.App
import de.brarifen.awaitValue
import de.brarifen.backendUrl
import de.brarifen.initModule
import de.brarifen.startBackend
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GasvaktinTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val stations = """[{"id":1,"name":"N1 Borgartún","bensin95":319.9,"company":"N1","diesel":null,"lat":64.14,"lon":-21.9},
        {"id":2,"name":"Orkan Hella","bensin95":310.2,"company":"Orkan","diesel":305.5,"lat":63.83,"lon":-20.4}]"""

    @Suppress("UNCHECKED_CAST")
    @Test
    fun initDownloadsTheStationsAndTheMapGetsThemWithTitlePricesAndImage() {
        startBackend(stations).use { server ->
            assertEquals("success", initModule(Gasvaktin(), app).first)
            assertEquals("/api/gasstations", server.takeRequest().path)

            val manager = RoomGasStationManager(app)
            assertEquals(2, manager.getCount(null).awaitValue())
            assertEquals(2, (manager.getAllLiveData(null) as LiveData<List<GasStation>>).awaitValue().size)
            val station = (manager.getLiveData(1L, null) as LiveData<GasStation>).awaitValue()
            // The title joins the station name with its company in parentheses. The description
            // prints a null diesel price as "null" instead of leaving the line out.
            assertEquals("N1 Borgartún (N1)", station.title)
            assertEquals("Petrol: 319.9\nDiesel: null\n\nSource: Gasvaktin.is", station.getDescription())
            assertEquals(backendUrl() + "/app/gasstation.jpg", station.getImageUrl(backendUrl()))
            // Asking for ids 2 and 9 yields only station 2, so an id with no stored row is dropped
            // rather than failing the query.
            assertEquals(listOf(2L), (manager.getLiveData(longArrayOf(2, 9), null) as LiveData<List<GasStation>>).awaitValue().map { it.id })
        }
    }

    @Test
    fun stationsAreFetchedAtMostEveryFourHoursAndAFailedFetchIsReported() {
        startBackend().use { server ->
            server.enqueue(MockResponse().setResponseCode(500))
            server.enqueue(MockResponse().setBody(stations))
            // The first init gets the queued 500 and reports failure, and the second gets the
            // station list.
            assertEquals("failure", initModule(Gasvaktin(), app).first)
            assertEquals("success", initModule(Gasvaktin(), app).first)
            assertEquals(2, server.requestCount)

            // A third init right after a success sends no request, so the count stays at 2. The
            // failed fetch did not count as recent, since the second init still asked.
            assertEquals("success", initModule(Gasvaktin(), app).first)
            assertEquals(2, server.requestCount)
        }
    }
}
