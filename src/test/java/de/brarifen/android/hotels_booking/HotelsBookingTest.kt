/*
 * Robolectric tests of the hotel booking module against a MockWebServer, which each test starts
 * with the answers it expects, in request order. The server is shut down after each test. The init
 * helper builds the module for a location type with the country "is" and waits for its callback.
 * The tests cover the country download into Room and its refetch rules, getNearby and its Room
 * cache, and the search screen: counting hotels in a radius, listing them, opening a hotel's page
 * and booking it, an empty result, and moving the pin by a tap on the map.
 */
package de.brarifen.android.hotels_booking

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import de.brarifen.ShadowMaps
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.hotels_booking.managers.RoomBookingHotelManager
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.hotels_booking.ui.BookingHotelSearchFragment
import de.brarifen.awaitValue
import de.brarifen.awaitMain
import de.brarifen.screenTexts
import de.brarifen.shownMap
import de.brarifen.startBackend
import de.brarifen.startMainActivity
import de.brarifen.waitForText
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMaps::class])
class HotelsBookingTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private var server: MockWebServer? = null

    @After fun stopBackend() { server?.shutdown() }

    /**
     * Keeps the server so that stopBackend can shut it down after the test.
     */
    private fun backend(vararg bodies: String) = startBackend(*bodies).also { server = it }

    /**
     * One hotel in the backend's JSON shape, with a booking URL and a main photo derived from its
     * id.
     */
    private fun hotel(id: Long, name: String, lat: Double, lon: Double) = """{"hotel_id":$id,"hotel_data":{"name":"$name",
        "location":{"latitude":$lat,"longitude":$lon},"url":"https://hotels.example/$id","review_score":8.5,
        "hotel_description":"About $name","hotel_photos":[{"url_original":"http://localhost:8765/p$id.jpg","main_photo":true}]}}"""

    private val hotels = "[" + hotel(1, "Harbour Inn", 64.15, -21.94) + "," + hotel(2, "Glacier Lodge", 64.86, -18.47) + "]"

    /** Runs the module's init and returns what its callback reported: "success"/"failure" and the drawer entry. */
    private fun init(locationType: String): Pair<String, NavigationItem?> {
        var result: Pair<String, NavigationItem?>? = null
        HotelsBooking(locationType, arrayOf("is")).init(app, object : BaseModule.Callback {
            override fun onSuccess(navigationItem: NavigationItem?) { result = "success" to navigationItem }
            override fun onFailure(navigationItem: NavigationItem?) { result = "failure" to navigationItem }
        })
        // Either callback sets result, and awaitMain polls until one of them has fired.
        return awaitMain { result }
    }

    @Suppress("UNCHECKED_CAST")
    private fun names(data: LiveData<*>) = (data as LiveData<List<BookingHotel>>).awaitValue { it.isNotEmpty() }.map { it.name }.sorted()

    @Test
    fun initDownloadsTheCountrysHotelsIntoRoomAndReportsTheDrawerEntry() {
        val server = backend(hotels)
        val (outcome, item) = init(HotelsBooking.HOTELS_IN_COUNTRY_FROM_BACKEND)
        assertEquals("success", outcome)
        assertEquals(133, item!!.order)
        assertEquals(BookingHotelSearchFragment::class.java, item.fragment)
        // The path carries the country code "is" that init passes to the module.
        assertEquals("/api/booking_hotels/hotels/is/minified", server.takeRequest().path)
        val manager = RoomBookingHotelManager(app)
        assertEquals(listOf("Glacier Lodge", "Harbour Inn"), names(manager.getAllLiveData(null)))
        assertEquals(2, manager.getCount(null).awaitValue())
    }

    @Test
    fun initRulesFetchAtMostEveryFiveDaysReportEmptyListsAndFailUnknownTypesAndServerErrors() {
        // Queues "[]" for the first request and the two hotels for the second.
        val server = backend("[]", hotels)
        assertEquals("success", init(HotelsBooking.HOTELS_IN_COUNTRY_FROM_BACKEND).first)
        assertEquals("success", init(HotelsBooking.HOTELS_IN_COUNTRY_FROM_BACKEND).first)
        assertEquals("success", init(HotelsBooking.HOTELS_IN_COUNTRY_FROM_BACKEND).first)
        // Three inits made two requests. The empty first answer still counts as success but stores
        // nothing, so the second init asks again; once the hotels are stored, the third init makes
        // no request, which the test names the five-day rule.
        assertEquals(2, server.requestCount)
        // An unknown location type makes init fail.
        assertEquals("failure", init("HOTELS_IN_COUNTRY").first)
        // Clears the stored hotels so that the next init fetches again and meets the error
        // answers.
        RoomBookingHotelManager(app).reset(app, "")
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals("failure", init(HotelsBooking.HOTELS_IN_COUNTRY_FROM_BACKEND).first)
        server.enqueue(MockResponse().setBody("""{"success":false,"message":"No country is"}"""))
        assertEquals("failure", init(HotelsBooking.HOTELS_IN_COUNTRY_FROM_BACKEND).first)
    }

    @Test
    fun getNearbyAsksTheBackendAndCachesTheHotelsInRoom() {
        val server = backend("[" + hotel(7, "Fjord Hotel", 65.7, -18.1) + "]")
        val manager = RoomBookingHotelManager(app)
        assertEquals(listOf("Fjord Hotel"), names(manager.getNearby(LatLng(65.68, -18.09), 25)))
        // The path holds the country XX, the latitude and longitude as given, the radius of 25 and
        // the language gb.
        assertEquals("/api/booking_hotels/hotels/XX/65.68/-18.09/25/gb", server.takeRequest().path)
        // the list is posted before the cache insert on AsyncTask's serial executor is done
        val cached = java.util.concurrent.CountDownLatch(1)
        // AsyncTask.execute runs on the serial executor, so this latch counts down only after the
        // earlier cache insert has run.
        android.os.AsyncTask.execute { cached.countDown() }
        cached.await(WAIT_LIMIT_MS, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(listOf("Fjord Hotel"), names(manager.getLiveData(7, null)))
    }

    @Test
    @Config(qualifiers = "w400dp-h1200dp")
    fun searchCountsHotelsInTheRadiusListsThemByDistanceAndOpensTheBookingPage() {
        val activity = startMainActivity().get() // before the backend, whose answers the dashboard's calls would take
        // The answers are the count, the favourite ids and then the hotel list.
        val server = backend("""{"count":2}""", "[2]", hotels)
        activity.switchContent(R.id.contentMain, BookingHotelSearchFragment(), false)
        compose.waitForText("Radius (10km)")
        // "+" raises the radius from 10 to 11 km, which the count request below carries.
        compose.onNodeWithText("+").performClick()
        compose.waitForText("2 hotels")
        assertEquals("/api/booking_hotels/hotels/XX/64.859232/-18.470182/11/de/count", server.takeRequest().path)

        compose.onNodeWithText("2 hotels").performClick()
        compose.waitForText("Harbour Inn")
        // The favourite ids are fetched before the hotel list.
        assertEquals("/api/booking-hotels/favourites/ids", server.takeRequest().path)
        assertEquals("/api/booking_hotels/hotels/XX/64.859232/-18.470182/11/de", server.takeRequest().path)
        val texts = screenTexts(activity)
        // Glacier Lodge lies at the pin's coordinates and Harbour Inn far away, so a list sorted
        // by distance puts Glacier Lodge first; filter keeps the on-screen order.
        assertEquals(listOf("Glacier Lodge", "Harbour Inn"), texts.filter { it == "Glacier Lodge" || it == "Harbour Inn" })
        // Only hotel 2 is a favourite, so exactly one favourite icon is shown.
        assertEquals(1, compose.onAllNodesWithContentDescription("Favourite").fetchSemanticsNodes().size)

        compose.onNodeWithText("Harbour Inn").performClick()
        compose.waitForText("About Harbour Inn")
        compose.onNodeWithText("Book").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The booking link is the hotel's url with an aid query appended.
        assertEquals("https://hotels.example/1?aid=YOUR_AFFILIATE_ID", intent.dataString)
    }

    @Test
    @Config(qualifiers = "w400dp-h1200dp")
    fun aSearchThatFindsNoHotelsOpensTheEmptyList() {
        val activity = startMainActivity().get()
        // The same "length 0" body answers both the count and the list request, and "[]" answers
        // the favourites.
        val none = """{"success":true,"length":0}"""
        backend(none, "[]", none)
        activity.switchContent(R.id.contentMain, BookingHotelSearchFragment(), false)
        compose.waitForText("Radius (10km)")
        compose.onNodeWithText("+").performClick()
        compose.waitForText("0 hotels")
        compose.onNodeWithText("0 hotels").performClick()
        // Once the empty list opens, no text containing "Radius" is left on screen.
        compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText("Radius", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    @Config(qualifiers = "w400dp-h1200dp")
    fun aTapOnTheMapMovesThePinAndItsRadiusThereAndTheHotelsMarkersOpenTheirPage() {
        val activity = startMainActivity().get()
        val server = backend("""{"count":1}""", "[]", "[" + hotel(7, "Fjord Hotel", 65.68, -18.09) + "]")
        activity.switchContent(R.id.contentMain, BookingHotelSearchFragment(), false)
        // The tap moves the pin, and the count request below uses the tapped coordinates with the
        // 10 km default radius.
        compose.shownMap().click(LatLng(65.68, -18.09))
        compose.waitForText("1 hotels")
        assertEquals("/api/booking_hotels/hotels/XX/65.68/-18.09/10/de/count", server.takeRequest().path)
        val circle = compose.shownMap().circles.single()
        // The circle's radius is in metres: 10 km becomes 10000.0.
        assertEquals(listOf(LatLng(65.68, -18.09), 10000.0), listOf(circle["Center"], circle["Radius"]))

        compose.onNodeWithText("1 hotels").performClick()
        // The list's map shows a marker titled with the hotel's name; clicking its info window
        // opens the hotel's page.
        compose.shownMap("Fjord Hotel").clickInfoWindow("Fjord Hotel")
        compose.waitForText("About Fjord Hotel")
    }
}
