/*
 * Robolectric and Compose tests of the travel planner screen inside MainActivity. One mock backend
 * dispatcher answers every call by path and method and records each request. After clicking
 * through the countdown, plan, itinerary and stop planner tabs, a test reads back the plans the
 * app sent with PUT or POST. Suggestions for a stop come from places in the tours database and
 * from hotels and blog posts in their own databases, all filled before the screen opens. tearDown
 * stops the server and deletes the tours database, so the next test starts empty.
 */
package de.brarifen.android.travelcountdown

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import de.brarifen.ShadowMaps
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.tours.PLACES_JSON
import de.brarifen.android.tours.db.ToursDatabase
import de.brarifen.android.tours.deleteToursDatabase
import de.brarifen.android.tours.model.Place
import de.brarifen.android.travelcountdown.fragments.TravelPlannerFragment
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel
import de.brarifen.android.travelcountdown.model.TravelPlan
import de.brarifen.app.App
import de.brarifen.app.activities.MainActivity
import de.brarifen.awaitMain
import de.brarifen.screenTexts
import de.brarifen.shownMap
import de.brarifen.titles
import de.brarifen.startBackend
import de.brarifen.startMainActivity
import de.brarifen.waitForText
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMaps::class])
class TravelPlannerTest {
    /**
     * The rule launches no activity; openPlanner starts MainActivity itself.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private var server: MockWebServer? = null
    /**
     * The dispatcher runs on the server's threads while the tests read on the main thread, so the
     * list has to be thread-safe.
     */
    private val requests = CopyOnWriteArrayList<RecordedRequest>()

    @After fun tearDown() {
        server?.shutdown()
        deleteToursDatabase(app)
    }

    private fun item(days: Long, title: String) = """{"showBeforeEta":${days * DAY},"title_en":"$title","message_en":"$title: how and when"}"""

    /**
     * Ten items stay open until 30 to 39 days before the trip, then Pack until 5 days before. With
     * the trip 10 days off, Pack is the first open item, after ten closed ones. The postfix comma
     * of joinToString joins the last closed item to Pack.
     */
    private val items = (30L..39L).joinToString(",", "[", ",") { item(it, "Closed $it") } + item(5, "Pack") + "]"

    /**
     * Regions that a long press on the map can offer as a new stop.
     */
    private val regions = """[{"name":"Reykjavík","latitude":64.14,"longitude":-21.94,"radius":15000},
        {"name":"Akureyri","latitude":65.68,"longitude":-18.09,"radius":20000}]"""

    /**
     * Every stop sits at the same point; only the name, date and radius differ.
     */
    private fun stop(name: String, date: String, radius: Int = 25000) =
        """{"location":{"latitude":64.3,"longitude":-20.6},"name":"$name","date":"$date","radius":$radius}"""

    /** The backend: the user's [plan] and the to-do items (none: 404), the lists, and PUT answering as [updateWorks] says; POST echoes the plan; other calls: 404. */
    private fun backend(plan: String?, updateWorks: Boolean = true, todo: String? = items) {
        server = startBackend().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // Every request is recorded before it is answered, including those that end in
                    // 404.
                    requests.add(request)
                    val path = request.path!!
                    val body = when {
                        path == "/api/travelcountdowntodoitems" -> todo
                        path == "/api/regions" -> regions
                        path == "/api/experiences" -> """[{"id":3,"name":{"en":"Snorkelling"},"description":{"en":"In the rift"},"provider":"Dive","url":"","latitude":64.32,"longitude":-20.45}]"""
                        // The GET of the user's plan; a null plan gives 404, as if no plan existed
                        // yet.
                        path == "/api/travelplans/" + app.dataManager.userID -> plan
                        // A PUT to any other path gets {} or a 404, as updateWorks says. A POST
                        // gets its own body back. A call without a body becomes null and so gets a
                        // 404.
                        request.method == "PUT" -> if (updateWorks) "{}" else null
                        else -> request.body.clone().readUtf8().ifEmpty { null }
                    }
                    return if (body == null) MockResponse().setResponseCode(404) else MockResponse().setBody(body)
                }
            }
        }
    }

    /**
     * clone() reads a copy, so the recorded body stays whole for later calls of sent.
     */
    private fun sent(method: String) = requests.filter { it.method == method }.map { Gson().fromJson(it.body.clone().readUtf8(), TravelPlan::class.java) }

    /**
     * Day first and zero-padded, like the plan's own date strings.
     */
    private fun date(daysFromNow: Long) = LocalDate.now().plusDays(daysFromNow).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))

    /** The planner in the app's activity, with its view model. */
    private fun openPlanner(): Pair<MainActivity, TravelPlannerViewModel> {
        val activity = startMainActivity().get()
        val fragment = TravelPlannerFragment()
        activity.switchContent(R.id.contentMain, fragment, false)
        // Runs the pending fragment transaction. ViewModelProvider throws for a fragment that is
        // not attached yet; once it is attached, the provider returns the fragment's own view
        // model.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to ViewModelProvider(fragment)[TravelPlannerViewModel::class.java]
    }

    /** Picks the date in the date picker that the field opened. */
    private fun pickDate(year: Int, month: Int, day: Int) {
        // Lets the click that opens the picker take effect before the dialog is looked up.
        compose.waitForIdle()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog counts months from 0, so June, passed as 6, becomes 5.
        picker.updateDate(year, month - 1, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
    }

    @Test
    fun theCountdownShowsTheDaysLeftScrollsToTheFirstOpenItemAndOpensIt() {
        // The extra hour keeps the time left above ten whole days while the test runs.
        app.getSharedPreferences("TRAVELCOUNTDOWN", Context.MODE_PRIVATE).edit()
            .putLong("TRAVELDATE", System.currentTimeMillis() + 10 * DAY + 3_600_000).apply()
        backend("""{"startDate":"${date(10)}","endDate":"${date(12)}"}""")
        openPlanner()
        compose.waitForText("10 days to go")
        compose.waitForText("Pack")
        // The list starts at Pack, so no node exists for the last closed item.
        assertTrue(compose.onAllNodesWithText("Closed 39").fetchSemanticsNodes().isEmpty())

        compose.onNodeWithText("Pack").performClick()
        compose.waitForText("Pack: how and when")
    }

    @Test
    fun aNewPlanAsksForItsStartDateAndIsCreatedWhenItCannotBeUpdated() {
        // Every fetch of the plan and the to-do items gets a 404 and every PUT fails, so saving
        // has to fall back to a POST.
        backend(plan = null, updateWorks = false, todo = null)
        openPlanner()
        compose.waitForText("When do you plan to travel?")
        compose.onNodeWithContentDescription("Date").performClick()
        pickDate(2030, 6, 15)

        val prefs = app.getSharedPreferences("TRAVELCOUNTDOWN", Context.MODE_PRIVATE)
        // The picked start date is stored as the trip date in milliseconds, the same value
        // startDateUnix gives.
        assertEquals(TravelPlan(startDate = "15-06-2030").startDateUnix(), awaitMain { prefs.getLong("TRAVELDATE", -1).takeIf { it > 0 } })
        for (plan in sent("PUT") + sent("POST")) {
            // With only a start picked, the end date equals the start, and the user id comes from
            // the data manager.
            assertEquals(listOf("15-06-2030", "15-06-2030", app.dataManager.userID), listOf(plan.startDate, plan.endDate, plan.user))
        }
        // The failed PUT leads to exactly one POST.
        assertEquals(1, sent("POST").size)
        compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText("When do you plan to travel?").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun thePlanRefusesAnEndBeforeTheStartAndIsSavedWhenTheTabIsLeft() {
        backend("""{"startDate":"10-06-2030","endDate":"12-06-2030"}""")
        val (_, model) = openPlanner()
        compose.waitForText("Plan")
        // Waits until the fetched plan is in the model, so the end date checked below is the
        // backend's and not an empty one.
        awaitMain { model.travelPlan.value.endDate.takeIf { it.isNotEmpty() } }
        compose.onNodeWithText("Plan").performClick()
        compose.waitForText("End of trip")
        // The second Date field is the end of the trip.
        compose.onAllNodesWithContentDescription("Date")[1].performClick()
        // 1 June lies before the start on 10 June, so it is refused and the end stays at 12 June.
        pickDate(2030, 6, 1)
        compose.waitForText("Please select a date")
        assertEquals("12-06-2030", model.travelPlan.value.endDate)

        // The labels are stored as other values; for example, Camper becomes caravan and Road trip
        // becomes roadtrip. performScrollTo first brings each chip into view.
        listOf("Family", "Road trip", "Camper", "Nature").forEach { compose.onNodeWithText(it).performScrollTo().performClick() }
        // Leaving the tab saves the plan with a PUT.
        compose.onNodeWithText("Countdown").performClick()
        // Earlier PUTs may lack the interests, so this waits for one that has them.
        val saved = awaitMain { sent("PUT").lastOrNull()?.takeIf { it.mainInterest.isNotEmpty() } }
        assertEquals(listOf("family", "roadtrip", "caravan", "nature", "12-06-2030"),
            listOf(saved.groupStyle, saved.tripType, saved.modeOfTransport, saved.mainInterest, saved.endDate))
    }

    @Test
    fun theItineraryAddsARegionAsAStopAndRenamesRedatesAndDeletesIt() {
        // The backend lists Golden Circle (1 July) before Vík (15 June).
        backend("""{"startDate":"10-06-2030","endDate":"20-06-2030","travelStops":[${stop("Golden Circle", "01-07-2030")},${stop("Vík", "15-06-2030")}]}""")
        val (activity, model) = openPlanner()
        compose.waitForText("Itinerary")
        compose.onNodeWithText("Itinerary").performClick()
        compose.waitForText("Golden Circle")
        awaitMain { model.getRegions().takeIf { it.isNotEmpty() } } // a long press offers the regions that have arrived
        val order = screenTexts(activity)
        // The screen lists the stops by date, not in the backend's order.
        assertTrue(order.indexOf("Vík") < order.indexOf("Golden Circle"))
        val map = compose.shownMap("Vík")
        assertEquals(setOf("Golden Circle", "Vík"), map.titles().toSet())

        map.longClick(LatLng(64.15, -21.9))
        compose.waitForText("Add this place as a stop")
        compose.onNodeWithText("Reykjavík").performClick()
        compose.onNodeWithText("Add Reykjavík as a stop").performClick()
        val added = awaitMain { sent("PUT").lastOrNull()?.travelStops?.find { it.name == "Reykjavík" } }
        // The new stop takes the region's centre and radius, not the point that was pressed.
        assertEquals(listOf(64.14, -21.94, 15000.0), listOf(added.location.latitude, added.location.longitude, added.radius.toDouble()))

        compose.waitForText("Reykjavík")
        compose.onNodeWithText("Reykjavík").performTouchInput { longClick() }
        compose.waitForText("Enter the name of this place")
        compose.onNode(hasSetTextAction() and hasText("Reykjavík")).performTextReplacement("Old Town")
        compose.onNodeWithContentDescription("Date").performClick()
        // 25 June lies after the trip's end on 20 June, so it is refused; 18 June, picked next, is
        // accepted.
        pickDate(2030, 6, 25)
        compose.waitForText("Please select a date")
        compose.onNodeWithContentDescription("Date").performClick()
        pickDate(2030, 6, 18)
        compose.onNodeWithText("Rename").performClick()
        // Renaming replaces the stop in the saved plan, so no stop keeps the old name.
        val renamed = awaitMain { sent("PUT").last().travelStops.find { it.name == "Old Town" } }
        assertEquals("18-06-2030", renamed.date)
        assertTrue(sent("PUT").last().travelStops.none { it.name == "Reykjavík" })

        compose.waitForText("Old Town")
        compose.onNodeWithText("Old Town").performTouchInput { longClick() }
        compose.waitForText("Enter the name of this place")
        compose.onNodeWithContentDescription("Remove").performClick()
        // Removing the stop leaves the two original stops in their saved order.
        assertEquals(listOf("Golden Circle", "Vík"), awaitMain { sent("PUT").last().travelStops.map { it.name }.takeIf { it.size == 2 } })

        // Clicking a marker's info window opens the stop planner with its suggestions.
        compose.shownMap("Vík").clickInfoWindow("Vík")
        compose.waitForText("Suggestions")
    }

    @Test
    fun theStopPlannerSuggestsWhatLiesWithinTheStopNearestFirstAndAddsAndRemovesIt() {
        // Room forbids main-thread queries, so the places are inserted on a worker thread.
        thread { ToursDatabase.getDatabase(app).placeDao().insertAll(Gson().fromJson(PLACES_JSON, Array<Place>::class.java).toList()) }.join()
        // Hotel Geysir lies close to the stop; Harbour Inn is about 67 km from it.
        storeHotels(app, """[{"hotel_id":1,"hotel_data":{"name":"Hotel Geysir","location":{"latitude":64.31,"longitude":-20.30},"url":"https://hotels.example/1","hotel_description":"By the hot springs","hotel_photos":[]}},
            {"hotel_id":2,"hotel_data":{"name":"Harbour Inn","location":{"latitude":64.15,"longitude":-21.94},"url":"https://hotels.example/2","hotel_description":"In town","hotel_photos":[]}}]""")
        backend("""{"startDate":"10-06-2030","endDate":"20-06-2030","travelStops":[${stop("Golden Circle", "11-06-2030")}]}""")
        val (activity, _) = openPlanner()
        compose.waitForText("Itinerary")
        compose.onNodeWithText("Itinerary").performClick()
        compose.waitForText("Golden Circle")
        compose.onNodeWithText("Golden Circle").performClick()
        compose.waitForText("Gullfoss")
        val suggested = screenTexts(activity)
        // Geysir is about 14 km from the stop's point and Gullfoss about 23 km, both inside its
        // radius of 25000. Þingvellir, about 26 km off, lies outside it.
        assertTrue(suggested.indexOf("Geysir") < suggested.indexOf("Gullfoss") && "Þingvellir" !in suggested)

        compose.onNodeWithText("Geysir").performClick()
        // Clicking a suggestion adds the place to the stop's places.
        assertEquals(listOf("Geysir"), awaitMain { sent("PUT").lastOrNull()?.travelStops?.singleOrNull()?.places?.map { it.name }?.takeIf { it.isNotEmpty() } })
        // Once added, Geysir shows twice. Clicking the first node removes it again, which the next
        // PUT, without places, shows.
        compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText("Geysir").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("Geysir")[0].performClick()
        awaitMain { sent("PUT").last().travelStops.single().places.isEmpty().takeIf { it } }

        compose.onNodeWithText("Hotels").performClick()
        compose.waitForText("Hotel Geysir")
        assertTrue(compose.onAllNodesWithText("Harbour Inn").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Hotel Geysir").performTouchInput { longClick() }
        // A long press shows the hotel's description followed by the ad note.
        compose.waitForText("By the hot springs\n\nAd. Source: Booking.com")
        compose.waitForText("Ad")
    }

    /**
     * The de qualifier makes German the device language, so only the German post is suggested.
     */
    @Test
    @Config(qualifiers = "de")
    fun theStopPlannerSuggestsTheBlogpostsInTheDevicesLanguageAndTheExperiences() {
        storePosts(app, """[{"id":1,"title":{"rendered":"Papageitaucher"},"excerpt":{"rendered":"Wo"},"date":"2024-05-02T10:00:00","geo":"64.31,-20.30","lang":"de"},
            {"id":2,"title":{"rendered":"Puffins"},"excerpt":{"rendered":"Where"},"date":"2024-05-01T10:00:00","geo":"64.31,-20.30","lang":"en"}]""")
        backend("""{"startDate":"10-06-2030","endDate":"20-06-2030","travelStops":[${stop("Golden Circle", "11-06-2030")}]}""")
        openPlanner()
        compose.waitForText("Itinerary")
        compose.onNodeWithText("Itinerary").performClick()
        compose.waitForText("Golden Circle")
        compose.onNodeWithText("Golden Circle").performClick()
        compose.onNodeWithText("Blog posts").performClick()
        compose.waitForText("Papageitaucher")
        assertTrue(compose.onAllNodesWithText("Puffins").fetchSemanticsNodes().isEmpty())

        compose.onNodeWithText("Experiences").performClick()
        compose.waitForText("Snorkelling")
        compose.onNodeWithText("Snorkelling").performClick()
        // Clicking an experience adds it to the stop.
        assertEquals(listOf("Snorkelling"), awaitMain { sent("PUT").lastOrNull()?.travelStops?.singleOrNull()?.experiences?.map { it.getName() }?.takeIf { it.isNotEmpty() } })
    }
}
