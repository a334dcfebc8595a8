/*
 * Checks that the tours module downloads places and tours into Room and reports its drawer entry.
 * Places are type "1" and tours are type "2", and both are served through app.manager. backend()
 * answers by path because the two downloads run side by side, so queued answers could reach the
 * wrong one. Each test deletes the tours database afterwards so that no rows carry over. The last
 * test shows that a new download overwrites rows by id, while a failed one leaves them in place.
 */
package de.brarifen.android.tours

import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import de.brarifen.android.tours.fragments.ToursFragment
import de.brarifen.android.tours.managers.RoomPlaceManager
import de.brarifen.android.tours.managers.RoomTourManager
import de.brarifen.android.tours.model.Place
import de.brarifen.android.tours.model.Tour
import de.brarifen.app.App
import de.brarifen.awaitValue
import de.brarifen.initModule
import de.brarifen.startBackend
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToursInitTest {
    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * Without this, rows stored by one test would satisfy another test's counts.
     */
    @After
    fun tearDown() = deleteToursDatabase(app)

    /** The backend with the places and tours at their paths (the two downloads run side by side). */
    private fun backend(places: String, tours: String): MockWebServer = startBackend().apply {
        dispatcher = object : Dispatcher() {
            // Any other path gets 404, so an unexpected request fails its download instead of
            // receiving data.
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/api/places" -> MockResponse().setBody(places)
                "/api/tours" -> MockResponse().setBody(tours)
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> list(data: LiveData<*>) = data as LiveData<List<T>>

    @Test
    fun initDownloadsThePlacesAndToursIntoRoomAndReportsTheDrawerEntry() {
        backend(PLACES_JSON, TOURS_JSON).use {
            val (result, item) = initModule(Tours(), app)
            assertEquals("success", result)
            assertEquals(listOf(R.id.nav_tours, 100, R.string.tours, R.drawable.ic_map_black_24dp), listOf(item!!.id, item.order, item.title, item.icon))
            assertEquals(ToursFragment::class.java, item.fragment)
            // Type 1 is places and type 2 is tours; the list is awaited until all three places
            // have arrived.
            val places = list<Place>(app.manager.getAllAsLiveData(1)).awaitValue { it.size == 3 }
            assertEquals(listOf("Geysir", "Gullfoss", "Þingvellir"), places.map { it.name })
            assertEquals(listOf("The great geyser", "Waterfall"), places.take(2).map { it.getDescription("en") })
            val tours = list<Tour>(app.manager.getAllAsLiveData(2)).awaitValue { it.size == 2 }
            // The first tour keeps its place ids in the downloaded order 3, 1, 2 rather than
            // sorted.
            assertEquals(listOf(3L, 1L, 2L), tours[0].places)
            assertEquals(listOf("tour_golden_circle", "tour_arctic_coast_way"), tours.map { it.iap_sku })
        }
    }

    @Test
    fun theRoomManagersServePlacesAndToursByIdAndCountAndResetWipesBoth() {
        backend(PLACES_JSON, TOURS_JSON).use {
            RoomPlaceManager(app).init(app, null, "1")
            RoomTourManager(app).init(app, null, "2")
            val manager = app.manager
            assertEquals(3, manager.getCount(1).awaitValue { it == 3 })
            assertEquals(2, manager.getCount(2).awaitValue { it == 2 })
            // Id 2 of type 1 is Gullfoss.
            assertEquals(listOf("Gullfoss"), list<Place>(manager.getPlaceByIdLiveData(2, 1)).awaitValue().map { it.name })
            // The unknown id 99 is skipped; the result is sorted because the query's order is not
            // asserted.
            assertEquals(listOf(1L, 3L), list<Place>(manager.getAsLiveData(longArrayOf(3, 1, 99), 1)).awaitValue().map { it.id }.sorted())
            assertEquals(listOf("Arctic Coast Way"), list<Tour>(manager.getAsLiveData(longArrayOf(11), 2)).awaitValue().map { it.name })
            // A default Place's position still yields all three places.
            assertEquals(3, list<Place>(manager.getNearby(1, Place().position, 1)).awaitValue().size)

            manager.reset(app, "2")
            // Reset removes the whole tours database file, which holds both places and tours.
            assertFalse(app.databaseList().contains("tours_database"))
        }
    }

    @Test
    fun aNewDownloadIsStoredOverTheLastOneAndAFailedOneKeepsIt() {
        val manager = app.manager
        backend(PLACES_JSON, TOURS_JSON).use {
            RoomPlaceManager(app).init(app, null, "1")
            manager.getCount(1).awaitValue { it == 3 }
        }

        // the next start: Gullfoss renamed, one place more
        backend(PLACES_JSON.replace("\"Gullfoss\"", "\"Gullfoss falls\"").replace("}]", "},{\"id\":4,\"name\":\"Seljalandsfoss\",\"slug\":\"seljalandsfoss\",\"latitude\":63.6156,\"longitude\":-19.9886}]"), TOURS_JSON).use {
            RoomPlaceManager(app).init(app, null, "1")
            val places = list<Place>(manager.getAllAsLiveData(1)).awaitValue { it.size == 4 }
            // Id 2 is overwritten with the new name rather than added a second time, so the count
            // is four, not five.
            assertEquals("Gullfoss falls", places.single { it.id == 2L }.name)
        }

        startBackend().use { server ->
            server.enqueue(MockResponse().setResponseCode(500))
            RoomPlaceManager(app).init(app, null, "1")
            // The request has been made by now; the failed answer leaves all four stored places in
            // place.
            server.takeRequest()
            assertEquals(4, manager.getCount(1).awaitValue())
        }
    }
}
