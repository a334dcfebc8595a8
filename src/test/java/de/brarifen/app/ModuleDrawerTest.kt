/*
 * Checks every module in one run. After MainActivity starts, the ModuleInitService it asked for is
 * picked from the started services and run through Robolectric, and the test waits until every
 * expected title is in the drawer menu. One MockWebServer on the backend URL's port answers each
 * module's requests by path with small fixtures. Each drawer entry's screen is then opened in turn
 * and checked for one text built from that data. Location permission and a fixed position are set
 * first, and @After shuts down the server and clears the position.
 */
package de.brarifen.app

import android.Manifest
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import de.brarifen.ShadowGoogleApi
import de.brarifen.ShadowLocationServices
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.aurora.fragments.AuroraFragment
import de.brarifen.android.base.model.Item
import de.brarifen.android.blogposts.fragments.BlogFragment
import de.brarifen.android.currencycalculator.fragments.CurrencyCalcFragment
import de.brarifen.android.ebooks.fragments.EbookFragment
import de.brarifen.android.geofencing.fragments.GeofencingFragment
import de.brarifen.android.geofencing.managers.RoomGeofenceManager
import de.brarifen.android.hotels_booking.ui.BookingHotelSearchFragment
import de.brarifen.android.lundi.fragments.LundiFragment
import de.brarifen.android.podcast.fragments.PodcastFragment
import de.brarifen.android.roadconditions.fragments.RoadConditionsFragment
import de.brarifen.android.tours.fragments.MapFragment
import de.brarifen.android.tours.fragments.ToursFragment
import de.brarifen.android.travelcountdown.fragments.TravelPlannerFragment
import de.brarifen.android.weather.fragments.WeatherFragment
import de.brarifen.android.wikipedia.fragments.NewWikipediaFragment
import de.brarifen.app.activities.MainActivity
import de.brarifen.app.services.ModuleInitService
import de.brarifen.awaitMain
import de.brarifen.backendUrl
import de.brarifen.screenTexts
import de.brarifen.startMainActivity
import de.brarifen.waitForText
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The start initialises every module through ModuleInitService, and each module's drawer entry opens its screen with the backend's data. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class, ShadowGoogleApi::class], instrumentedPackages = ["com.google.android.gms.location"])
class ModuleDrawerTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * A one-episode podcast RSS feed, returned for any path ending in .rss.
     */
    private val feed = """<?xml version="1.0" encoding="UTF-8"?><rss version="2.0" xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd"><channel><title>Iceland</title>
        <item><title>Northern lights</title><description>About them</description><enclosure url="http://localhost:8765/podcasts/a.mp3" type="audio/mpeg" length="5"/>
        <itunes:image href="http://localhost:8765/podcasts/cover.jpg"/><pubDate>Fri, 01 Mar 2024 20:00:00 GMT</pubDate></item></channel></rss>"""
    private val hotel = """{"hotel_id":1,"hotel_data":{"name":"Harbour Inn","location":{"latitude":64.15,"longitude":-21.94},"url":"http://localhost:8765/h/1",
        "review_score":8.5,"hotel_description":"By the harbour","hotel_photos":[{"url_original":"http://localhost:8765/p1.jpg","main_photo":true}]}}"""

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                // Now and today are computed per request, so the forecast slot a minute ahead and
                // the aurora forecast keyed by its yyMMdd date stay current however long the test
                // runs.
                val now = System.currentTimeMillis() / 1000
                val today = SimpleDateFormat("yyMMdd", Locale.getDefault()).format(Date())
                // Most branches only choose a body sent with the default status; the event stream
                // and the 404 return their own responses directly.
                return MockResponse().setBody(when {
                    path == "/api/regions" -> """[{"name":"Akureyri","latitude":65.68,"longitude":-18.09,"radius":30}]"""
                    path.startsWith("/openweathermap/forecast?") -> """{"city":{"name":"Highlands","sunrise":${now - 3600},"sunset":${now + 3600}},
                        "list":[{"dt":${now + 60},"main":{"temp":11.6,"temp_min":8.2,"temp_max":14.4},"weather":[{"main":"Rain","icon":"10d"}],"wind":{"speed":3.1},"dt_txt":"x"}]}"""
                    path == "/api/currencies" -> """{"base":"EUR","rates":{"ISK":150.0,"USD":1.1}}"""
                    path.endsWith(".rss") -> feed
                    path.startsWith("/wikipedia/en/w/api.php?") -> """{"query":{"geosearch":[{"pageid":"17","title":"Harpa","lat":64.14,"lon":-21.92,"dist":120.5}]}}"""
                    path.startsWith("/api/osm/") -> """{"elements":[]}"""
                    path == "/api/gasstations" -> """[{"id":1,"name":"N1","bensin95":319.9,"company":"N1","diesel":null,"lat":64.14,"lon":-21.9}]"""
                    path == "/api/places" -> """[{"id":1,"name":"Geysir","description_en":"The great geyser","latitude":64.31,"longitude":-20.3}]"""
                    path == "/api/tours" -> """[{"id":10,"name":"Golden Circle","description_en":"Three sights","latitude":64.3,"longitude":-20.6,
                        "iap_sku":"tour_golden_circle","picture_name":"golden","zoomlevel":8,"isGuided":true,"places":[1]}]"""
                    path == "/api/blog/posts" -> """[{"id":1,"title":{"rendered":"Puffins"},"excerpt":{"rendered":"<p>Where</p>"},"link":"http://localhost:8765/blog/1",
                        "date":"2024-05-01T10:00:00","geo":"63.40,-20.27","lang":"en","categories":[5]}]"""
                    path == "/api/blog/categories" -> """[{"id":5,"count":1,"name":"Wildlife","description":"Birds","lang":"en"}]"""
                    path == "/api/travelcountdowntodoitems" -> """[{"showBeforeEta":432000000,"title_en":"Pack","message_en":"Pack: how and when"}]"""
                    path.startsWith("/api/travelplans/") -> """{"startDate":"10-06-2030","endDate":"12-06-2030"}"""
                    path == "/api/lundi/questions/en" -> """["How cold is the sea?"]"""
                    path == "/api/aerslabelgirs" -> """[{"id":5,"slug":"selvogur","title":"Selvogur","latitude":63.83,"longitude":-21.66}]"""
                    path == "/api/booking_hotels/hotels/is/minified" -> "[$hotel]"
                    path == "/api/booking-hotels/favourites/ids" -> "[1]"
                    // This count branch must come before the general hotels prefix, which would
                    // otherwise answer the count path with the hotel list.
                    path.startsWith("/api/booking_hotels/hotels/") && path.endsWith("/count") -> """{"count":1}"""
                    path.startsWith("/api/booking_hotels/hotels/") -> "[$hotel]"
                    path == "/api/aurora/forecast" -> """{"$today":{"act":3,"moon":["x","18:00","07:00"],"sun":["x","00:00","06:12"]}}"""
                    path == "/api/aurora/sightings/today" ->
                        """[{"id":"s1","user":"u","date":"2024-03-01T22:10:00+00:00","latitude":64.1,"longitude":-21.9,"upvotes":{},"downvotes":{}}]"""
                    // Sends a single server-sent event, so the sightings stream gets one message
                    // and ends.
                    path == "/sse/aurora/sightings" -> return MockResponse().setHeader("Content-Type", "text/event-stream").setBody("event: no-new-sighting\ndata: \n\n")
                    // Any other API path gets an empty JSON array.
                    path.startsWith("/api/") -> "[]"
                    else -> return MockResponse().setResponseCode(404)
                })
            }
        }
        start(URI(backendUrl()).port)
    }

    @After
    fun stop() {
        server.shutdown()
        ShadowLocationServices.reset()
    }

    @Test
    fun theStartAddsEveryModulesDrawerEntryAndEachOpensItsScreenWithItsData() {
        // Both location permissions are granted before the start, so they are already held when
        // the modules first check them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        ShadowLocationServices.at(64.1466, -21.9426)
        val activity = startMainActivity().get()

        // the service MainActivity started runs as Android would run it
        val started = generateSequence { shadowOf(app).nextStartedService }.single { it.component?.className == ModuleInitService::class.java.name }
        // startCommand(0, 1) passes no flags and start id 1, as for a first start of the service.
        Robolectric.buildService(ModuleInitService::class.java, started).create().startCommand(0, 1)
        val menu = activity.mNavigationView.menu
        val entries = listOf(
            "Weather" to WeatherFragment::class.java, "Currency calculator" to CurrencyCalcFragment::class.java,
            "Road conditions" to RoadConditionsFragment::class.java, "Podcast" to PodcastFragment::class.java,
            "Wikipedia" to NewWikipediaFragment::class.java, "Geofencing" to GeofencingFragment::class.java,
            "POI" to MapFragment::class.java, "Tours" to ToursFragment::class.java, "E-books" to EbookFragment::class.java,
            "Blog posts" to BlogFragment::class.java, "Travel planner" to TravelPlannerFragment::class.java,
            "Lundi" to LundiFragment::class.java, "Hotel search" to BookingHotelSearchFragment::class.java,
            "Aurora" to AuroraFragment::class.java)
        // The menu may hold other entries too; the wait only requires every module's title to be
        // present.
        awaitMain { (0 until menu.size()).map { menu.getItem(it).title.toString() }.takeIf { it.containsAll(entries.map { e -> e.first }) } }

        // Adds a geofence for a place directly, so the geofencing screen has Gullfoss to list.
        RoomGeofenceManager(app).addGeofenceForPlace(Item(7, "http://localhost:8765/p/7", mapOf("en" to "Gullfoss"), mapOf("en" to "Waterfall"), 64.33, -20.12), null)
        // Maps each entry to the text its screen must show; null means only that the fragment
        // opens. The currency text is 1500 ISK at 150 ISK and 1.1 USD per EUR: 1500 / 150 × 1.1 =
        // 11.00.
        val shows = mapOf("Weather" to "Highlands", "Currency calculator" to "🇺🇸 11.00", "Road conditions" to null, "Podcast" to "Northern lights",
            "Wikipedia" to "Harpa", "Geofencing" to "Gullfoss", "POI" to null, "Tours" to "Golden Circle", "E-books" to "Iceland travel guide",
            "Blog posts" to "Wildlife", "Travel planner" to "Pack", "Lundi" to "How cold is the sea?", "Hotel search" to "Harbour Inn",
            "Aurora" to "Forecast: Active")
        for ((title, fragment) in entries) {
            val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title.toString() == title }
            // performIdentifierAction goes through the menu's callback like a tap, so the
            // activity's navigation handler runs.
            menu.performIdentifierAction(item.itemId, 0)
            // Waits until the content area holds exactly this class, since the previous entry's
            // fragment may still be shown.
            assertEquals(title, fragment, awaitMain { activity.supportFragmentManager.findFragmentById(R.id.contentMain)?.takeIf { it.javaClass == fragment } }.javaClass)
            when (title) {
                "Currency calculator" -> {
                    compose.waitForText("🇮🇸 --> 🇺🇸") // the rates have arrived: a key pressed before would convert at none
                    // The keys 1, 5, 0 and 0 enter 1500; each key is awaited on screen before it
                    // is tapped.
                    listOf("1", "5", "0", "0").forEach { awaitMain { it.takeIf { k -> shows(activity, k) } }; compose.onNodeWithText(it).performClick() }
                }
                "Hotel search" -> { awaitMain { "Search".takeIf { shows(activity, it) } }; compose.onNodeWithText("Search").performClick() }
            }
            // Each poll idles the main looper before looking. A timeout becomes a failed assertion
            // whose message lists the texts on screen.
            shows[title]?.let { text -> assertTrue("$title shows $text: ${screenTexts(activity)}", runCatching { compose.waitUntil(WAIT_LIMIT_MS) { shadowOf(Looper.getMainLooper()).idle(); shows(activity, text) } }.isSuccess) }
        }
    }

    /**
     * Requires an exact match with one of the screen texts, not a substring.
     */
    private fun shows(activity: MainActivity, text: String) = screenTexts(activity).any { it == text }
}
