/*
 * Runs the aurora module against a MockWebServer that plays the whole backend. It serves today's
 * forecast, today's sightings and an event stream with one more sighting, and it echoes posts
 * back. Most tests open the aurora fragment inside the started MainActivity and wait for today's
 * sightings; only then may the stream answer. They then drive the Compose screen and the map
 * through ShadowMaps. The card test hosts the card alone in TestActivity with a view model built
 * by hand. The last test checks the score and how the backend manager reports an unparsable
 * answer.
 */
package de.brarifen.android.aurora

import android.app.Application
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.brarifen.ShadowMaps
import de.brarifen.TestActivity
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.aurora.fragments.AuroraFragment
import de.brarifen.android.aurora.fragments.AuroraViewModel
import de.brarifen.android.aurora.managers.BackendManager
import de.brarifen.android.aurora.model.AuroraSighting
import de.brarifen.android.aurora.ui.AuroraSightingCard
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.app.App
import de.brarifen.app.activities.MainActivity
import de.brarifen.awaitMain
import de.brarifen.backendUrl
import de.brarifen.shownMap
import de.brarifen.startMainActivity
import java.io.IOException
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * ShadowMaps is installed for this class, so shownMap can find the maps the screen makes and tests
 * can click them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMaps::class])
class AuroraTest {
    /**
     * This rule sets no content itself: the fragment or setContent provides it, and the rule only
     * finds nodes and waits on them.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The forecast is keyed by today's date in this short form, so the screen finds an entry for
     * the current day.
     */
    private val today = SimpleDateFormat("yyMMdd", Locale.getDefault()).format(Date())
    /**
     * Every sighting shares this user, time and position and has no votes; only the id differs.
     */
    private fun sighting(id: String) =
        """{"id":"$id","user":"u","date":"2024-03-01T22:10:00+00:00","latitude":64.1,"longitude":-21.9,"upvotes":{},"downvotes":{}}"""

    /**
     * Bodies of every POST, in arrival order. The server thread adds to it while the test thread
     * reads, hence a concurrent list.
     */
    private val posted = CopyOnWriteArrayList<String>()
    /**
     * Written on the server thread and read by the test thread; volatile makes the newest answer
     * visible.
     */
    @Volatile private var lastToday = "[]"
    /** The SSE answer waits until today's sightings are on the screen: the list that their answer gives would drop s2. */
    private val sightingsShown = CountDownLatch(1)
    /** The backend: a forecast for today (act 3, sunset 00:00 so it is night), today's sightings (s1 and the posted ones), s2 over SSE. */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Paths are matched before methods. A POST to the sightings list therefore reaches the
            // echo branch because its path matches none of the first three cases.
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path == "/api/aurora/forecast" ->
                    MockResponse().setBody("""{"$today":{"act":3,"moon":["x","18:00","07:00"],"sun":["x","00:00","06:12"]}}""")
                // Posted sightings come before s1. The body sent is kept in lastToday, so tests
                // compare the list against exactly that answer.
                request.path == "/api/aurora/sightings/today" -> MockResponse().setBody((posted + sighting("s1")).joinToString(",", "[", "]").also { lastToday = it })
                // Holds this server thread until the latch opens or the limit passes. It then
                // sends an event carrying s2, followed by a no-new-sighting event.
                request.path == "/sse/aurora/sightings" -> MockResponse().also { sightingsShown.await(WAIT_LIMIT_MS, TimeUnit.MILLISECONDS) }.setHeader("Content-Type", "text/event-stream")
                    .setBody("event: sighting\ndata: ${sighting("s2")}\n\nevent: no-new-sighting\ndata: \n\n")
                // Records the posted body for postedSighting and returns it as the answer.
                request.method == "POST" -> MockResponse().setBody(request.body.readUtf8().also { posted.add(it) })
                // Any other request under a single sighting, such as a DELETE, gets s1 back.
                request.path!!.startsWith("/api/aurora/sightings/") -> MockResponse().setBody(sighting("s1"))
                else -> MockResponse().setResponseCode(404)
            }
        }
        // The server binds at construction, so it is listening before the test's first request
        // reaches the backend URL.
        start(URI(backendUrl()).port)
    }

    @After fun stop() {
        // The latch is opened first so that a stream answer still held in the dispatcher can
        // finish before the server shuts down.
        sightingsShown.countDown()
        server.shutdown()
    }

    private val seen = mutableListOf<RecordedRequest>()
    /**
     * takeRequest removes what it returns, so every request recorded so far is drained into seen
     * with a zero timeout. Repeated calls thus keep the whole history.
     */
    private fun requests(): List<RecordedRequest> = seen.apply { addAll(generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }) }

    /**
     * By default this starts the app first. Passing an activity reuses it and only swaps in a new
     * fragment.
     */
    private fun openScreen(activity: MainActivity = startMainActivity().get()): Pair<MainActivity, AuroraViewModel> {
        val fragment = AuroraFragment()
        activity.switchContent(R.id.contentMain, fragment, false)
        // The fragment's view exists only after the transaction has run on the main looper.
        awaitMain { fragment.view }
        // The provider is built on the fragment, so the test gets the view model scoped to this
        // fragment.
        val viewModel = ViewModelProvider(fragment)[AuroraViewModel::class.java]
        // s1 from today's list must be in the view model before the stream may answer.
        awaitMain { viewModel.sightings.takeIf { it.isNotEmpty() } }
        // On a later open, counting down again changes nothing, since the latch is already at
        // zero.
        sightingsShown.countDown()
        return activity to viewModel
    }

    /** The sighting that the app posted, as the backend received it. */
    private fun postedSighting(): AuroraSighting = Gson().fromJson(awaitMain { posted.firstOrNull() }, AuroraSighting::class.java)

    /** Today's sightings as the backend's latest answer gave them. */
    private fun todaysSightings(): Set<AuroraSighting> =
        Gson().fromJson<List<AuroraSighting>>(lastToday, object : TypeToken<List<AuroraSighting>>() {}.type).toSet()

    /**
     * Polls the semantics tree through the rule until a node with the given text appears, for at
     * most WAIT_LIMIT_MS.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun initReportsTheDrawerEntry() {
        // The entry is read right after init returns without any wait, so the success report must
        // come during the call.
        var item: NavigationItem? = null
        Aurora().init(ApplicationProvider.getApplicationContext<Application>(), object : BaseModule.Callback {
            override fun onSuccess(navigationItem: NavigationItem?) { item = navigationItem }
            override fun onFailure(navigationItem: NavigationItem?) {}
        })
        // Checks the entry's id, title and fragment class.
        assertEquals(R.id.nav_aurora, item!!.id)
        assertEquals(R.string.aurora, item!!.title)
        assertEquals(AuroraFragment::class.java, item!!.fragment)
    }

    @Test
    fun screenShowsForecastAndSightingsAndFollowsNewOnes() {
        val (_, viewModel) = openScreen()
        // Activity 3 must read as Active. The sun array's second time is shown as the sunset and
        // its third as the sunrise.
        waitForText("Forecast: Active")
        compose.onNodeWithText("Sunrise: 06:12").assertExists()
        compose.onNodeWithText("Sunset: 00:00").assertExists()
        // s1 from today's list comes first and s2 from the stream follows it.
        assertEquals(listOf("s1", "s2"), awaitMain { viewModel.sightings.map { it.id }.takeIf { it.size == 2 } })
    }

    @Test
    fun forecastTabsShowTheirHeadlineImageAndLoopingVideo() {
        openScreen()
        // The video's file name uses a four-digit year, unlike the forecast key.
        val day = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        for ((tab, video, headline) in listOf(Triple("Aurora", "/app/${day}_noaa_output.mp4", "Aurora forecast: "),
                Triple("Clouds", "/app/vedur_mean_cldtot_output.mp4", "Cloud forecast: "))) {
            compose.onNodeWithText(tab).performClick()
            // A tab counts as loaded once its video has been requested. requests() keeps the
            // earlier requests, so each path is looked up in the whole history.
            compose.waitUntil(WAIT_LIMIT_MS) { requests().any { it.path == video } }
            compose.onNodeWithContentDescription("Forecast picture").assertExists()
            compose.onNodeWithText(headline, substring = true).assertExists()
        }
    }

    @Test
    fun reportAsksOnAMapThenPostsTheSighting() {
        val (_, viewModel) = openScreen()
        // Waiting for s2 as well keeps the stream from changing the list after the post, under the
        // final check.
        awaitMain { viewModel.sightings.takeIf { it.size == 2 } }
        compose.onNodeWithContentDescription("Report a sighting at your location").performClick()
        waitForText("Are you sure?")
        compose.onNodeWithText("Yes, I see them").performClick()
        val mine = postedSighting()
        // User and position are compared as one pair, so a failure shows both at once.
        assertEquals(viewModel.user to LatLng(64.859232, -18.470182), mine.user to mine.latLng)
        // single fails unless exactly one POST was made, and that POST must go to the sightings
        // list.
        assertEquals("/api/aurora/sightings", requests().single { it.method == "POST" }.path)
        // The card's close fetches today's sightings as the POST goes out: the list becomes the latest
        // answer (s2 of the SSE leaves it), with the new sighting added when the POST's success comes after it.
        awaitMain { viewModel.sightings.toSet().takeIf { it == todaysSightings() || it == todaysSightings() + mine } }
    }

    @Test
    fun theSightingsAreMarkersThatOpenTheirCardAndAnAdminReportsWhereTheMapIsTapped() {
        // The user is made admin before the screen opens, so the new view model sees the flag.
        ApplicationProvider.getApplicationContext<App>().dataManager.makeAdmin()
        val (_, viewModel) = openScreen()
        // Waits for a map that holds a marker with this title.
        val map = compose.shownMap("Aurora sighting")
        // Both sightings come from the same template, so s1 and s2 share one position. The wait
        // ends once both markers are on the map.
        assertEquals(listOf(LatLng(64.1, -21.9), LatLng(64.1, -21.9)), awaitMain { map.markers.map { it["Position"] }.takeIf { it.size == 2 } })
        map.clickMarker("Aurora sighting")
        // A sighting with no votes scores 0, which marks the card as opened.
        waitForText("Score: 0")
        compose.onNodeWithText("Close").performClick()
        // Waits for the card to close, so the next wait sees the card reopened through the info
        // window and not the old one.
        compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText("Score: 0").fetchSemanticsNodes().isEmpty() }
        map.clickInfoWindow("Aurora sighting")
        waitForText("Score: 0")
        compose.onNodeWithText("Close").performClick()

        // For an admin, a tap on the map starts a report at the tapped point, as the posted
        // position shows.
        map.click(LatLng(65.0, -17.0))
        waitForText("Are you sure?")
        compose.onNodeWithText("Yes, I see them").performClick()
        val mine = postedSighting()
        assertEquals(viewModel.user to LatLng(65.0, -17.0), mine.user to mine.latLng)
    }

    @Test
    fun outsideTheCountryOnlyAnAdminMayReport() {
        val (activity, viewModel) = openScreen()
        assertFalse(viewModel.isAdmin)
        // A position outside the country: for a user who is not an admin, the button opens no
        // confirmation.
        viewModel.updateLocation(LatLng(52.52, 13.40))
        compose.onNodeWithContentDescription("Report a sighting at your location").performClick()
        // waitForIdle lets any confirmation compose before the check that none appeared.
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Are you sure?").fetchSemanticsNodes().isEmpty())

        ApplicationProvider.getApplicationContext<App>().dataManager.makeAdmin()
        // A new fragment, and with it a new view model, is needed for the admin flag to be read
        // again.
        val (_, adminModel) = openScreen(activity)
        assertTrue(adminModel.isAdmin)
        adminModel.updateLocation(LatLng(52.52, 13.40))
        compose.onNodeWithContentDescription("Report a sighting at your location").performClick()
        waitForText("Are you sure?")
    }

    @Test
    fun cardVotesOnceAndLetsAnAdminDelete() {
        // The card is hosted alone, without MainActivity, so no fragment or stream request takes
        // part.
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        // The view model gets its backend URL, user and language by hand here.
        val viewModel = AuroraViewModel().apply { backendBaseUrl = backendUrl(); user = "me"; lang = "en" }
        // One upvote and two downvotes give the score of -1 expected below.
        val seen = AuroraSighting("s1", "u", "2024-03-01T22:10:00+00:00", 64.1, -21.9, mapOf("a" to 1), mapOf("b" to 1, "c" to 1))
        viewModel.updateSightings(listOf(seen))
        viewModel.updateSelectedSighting(seen)
        var closed = false
        activity.setContent { AuroraSightingCard(viewModel) { closed = true } }
        waitForText("Score: -1")
        compose.onNodeWithText("2024-03-01 22:10").assertExists()
        // The user is not an admin, so no delete button is shown.
        assertTrue(compose.onAllNodesWithText("Delete").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("I see them too").performClick()
        // After one vote both buttons are disabled, so the user cannot vote twice.
        compose.onNodeWithText("I see them too").assertIsNotEnabled()
        compose.onNodeWithText("I don't see them").assertIsNotEnabled()
        // The vote is the first request this card makes. It goes to the sighting's upvote path
        // with the user in the X-User header.
        val vote = server.takeRequest(WAIT_LIMIT_MS, TimeUnit.MILLISECONDS)!!
        assertEquals("/api/aurora/sightings/s1/upvote", vote.path)
        assertEquals("me", vote.getHeader("X-User"))

        viewModel.isAdmin = true
        // An existing downvote by "me" keeps both vote buttons disabled when the card redraws.
        val mine = seen.copy(downvotes = mapOf("me" to 1))
        viewModel.updateSightings(listOf(mine))
        viewModel.updateSelectedSighting(mine)
        // The delete button appears once the admin flag is set and the card redraws with the new
        // selection.
        waitForText("Delete")
        compose.onNodeWithText("I see them too").assertIsNotEnabled()
        compose.onNodeWithText("Delete").performClick()
        // closed is set during the click itself. The sighting then leaves the list, and the DELETE
        // is the next request the server records.
        assertTrue(closed)
        awaitMain { viewModel.sightings.takeIf { it.isEmpty() } }
        assertEquals("DELETE", server.takeRequest(WAIT_LIMIT_MS, TimeUnit.MILLISECONDS)!!.method)
    }

    @Test
    fun scoreCountsEveryVoteAndABadReplyIsAnError() {
        // Builds a sighting from the two vote maps and returns its score.
        fun score(up: Map<String, Int>, down: Map<String, Int>) = AuroraSighting("s", "u", "", 0.0, 0.0, up, down).votes()
        // With every count at 1: two downvotes give -2, two upvotes and one downvote give 1, and
        // no votes give 0.
        assertEquals(-2, score(mapOf(), mapOf("a" to 1, "b" to 1)))
        assertEquals(1, score(mapOf("a" to 1, "b" to 1), mapOf("c" to 1)))
        assertEquals(0, score(mapOf(), mapOf()))

        // From here on, every answer is an HTML page, which no JSON parse accepts.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("<html>busy</html>")
        }
        var error: IOException? = null
        // The sightings call must end in its error callback. Its success callback throws, to flag
        // an answer that was wrongly accepted.
        BackendManager(backendUrl()).getAuroraSightings({ throw AssertionError("no sightings in $it") }, { error = it })
        awaitMain { error }
        // error is cleared so the next wait needs a fresh error from the vote.
        error = null
        // A sighting built from five arguments leaves its vote maps at their defaults.
        BackendManager(backendUrl()).vote("me", AuroraSighting("s", "u", "", 0.0, 0.0), "upvote", { throw AssertionError() }, { error = it })
        awaitMain { error }
    }
}
