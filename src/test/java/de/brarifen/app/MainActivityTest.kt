/*
 * Runs MainActivity inside Robolectric and checks how intents, drawer items, toolbar actions, back
 * presses and dashboard tabs decide which fragment fills the content area. A MockWebServer bound
 * to the backend URL's port answers the app's item and suggestion requests from two fixed JSON
 * bodies, so the Compose dashboard shows known texts. Each test calls start(), which marks
 * onboarding as done and builds a fully set-up activity. The test then idles the main looper or
 * waits for Compose text before asserting. After every test, stop() shuts the server down and
 * resets the shadowed location services.
 */
package de.brarifen.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import de.brarifen.ShadowGoogleApi
import de.brarifen.ShadowLocationServices
import de.brarifen.android.aurora.fragments.AuroraFragment
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.dialogs.BuyPackageDialog
import de.brarifen.android.base.dialogs.SelectionDialog
import de.brarifen.android.base.enums.PlaceType
import de.brarifen.android.base.fragments.AboutFragment
import de.brarifen.android.base.fragments.ReferralFragment
import de.brarifen.android.base.fragments.SettingsFragment
import de.brarifen.android.base.fragments.WebViewFragment
import de.brarifen.android.base.fragments.WelcomeToDestinationFragment
import de.brarifen.android.currencycalculator.fragments.CurrencyCalcFragment
import de.brarifen.android.hotels_booking.ui.BookingHotelSearchFragment
import de.brarifen.android.lundi.fragments.LundiFragment
import de.brarifen.android.podcast.fragments.PodcastFragment
import de.brarifen.android.roadconditions.fragments.RoadConditionsFragment
import de.brarifen.android.tours.fragments.MapFragment
import de.brarifen.android.tours.fragments.ToursFragment
import de.brarifen.android.travelcountdown.fragments.TravelPlannerFragment
import de.brarifen.android.wikipedia.fragments.NewWikipediaFragment
import de.brarifen.app.activities.MainActivity
import de.brarifen.app.fragments.NewDashboardFragment
import de.brarifen.app.fragments.SuggestionsFragment
import de.brarifen.awaitMain
import de.brarifen.backendUrl
import de.brarifen.startProviders
import de.brarifen.waitForText
import java.net.URI
import java.util.Locale
import java.util.TimeZone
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The program's own join: MainActivity under the manifest's App, with the backend's answers from the test. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class, ShadowGoogleApi::class], instrumentedPackages = ["com.google.android.gms.location"])
class MainActivityTest {
    /**
     * The empty rule launches no activity of its own; activities come from
     * Robolectric.buildActivity in start(), and the rule only queries their Compose content for
     * the text waits and clicks.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * startProviders runs on the application as soon as it is fetched, before the server starts or
     * any activity is built.
     */
    private val app = ApplicationProvider.getApplicationContext<App>().also { startProviders(it) }

    /**
     * The five items feed three dashboard tabs: a featured item and a bottom button under
     * discover, an explain box under plan, and a featured item and a left bottom button under
     * in-country. The in-country pair carries its type under the key type_2. Every name and
     * description exists only in "en", which the locale test relies on.
     */
    private val items = """[
        {"id":1,"type":"dashboard:discover:featured","name":{"en":"Aurora season"},"description":{"en":"Dark nights"},"latitude":65.0,"longitude":-18.0},
        {"id":2,"type":"dashboard:discover:bottombutton","name":{"en":"Podcasts"},"url":"fragment:Podcast"},
        {"id":3,"type":"dashboard:plan:explainbox","name":{"en":"Planning"},"description":{"en":"Pick your dates"}},
        {"id":4,"type_2":"dashboard:incountry:featured","name":{"en":"Hot springs"},"description":{"en":"Warm up"},"latitude":63.9,"longitude":-22.4},
        {"id":5,"type_2":"dashboard:incountry:bottombuttonleft","name":{"en":"Currency"},"url":"fragment:CurrencyCalculator"}]"""
    /**
     * One place under the category Experience, with D set to 120.0; the nearby test waits for its
     * name, Harpa.
     */
    private val suggestions = """{"suggestions":{"Experience":[{"P":{"id":7,"name":{"en":"Harpa"},"description":{"en":"Concert hall"},"provider":"x","url":"","latitude":64.15,"longitude":-21.93},"D":120.0}]}}"""

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Items need an exact path, while suggestions match by prefix because the coordinates
            // are appended to the path; any other request gets a 404.
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path == "/api/items" -> MockResponse().setBody(items)
                request.path!!.startsWith("/api/suggestions/coordinates/") -> MockResponse().setBody(suggestions)
                else -> MockResponse().setResponseCode(404)
            }
        }
        // The server starts in the property initializer on the port parsed from backendUrl(), so
        // the app's requests to that URL reach it; each test instance opens its own server on that
        // same fixed port.
        start(URI(backendUrl()).port)
    }

    @After
    fun stop() {
        // Shutdown must happen after every test, because the next test instance binds the same
        // port again.
        server.shutdown()
        // Location set through ShadowLocationServices.at in one test would otherwise leak into the
        // next.
        ShadowLocationServices.reset()
    }

    /**
     * commit() writes the onboarding flag synchronously before the activity exists, so
     * MainActivity sees onboarding as done while it is created. setup() drives the activity
     * through create, start, resume and visible. The default intent carries no extras and lands on
     * the dashboard.
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        app.getSharedPreferences("${app.packageName}.APP", Context.MODE_PRIVATE).edit()
            .putBoolean(BaseActivity.PREF_ONBOARDING_DONE, true).commit()
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** The screen in the content area once the fragment transactions have run. */
    private fun MainActivity.content(): Fragment = awaitMain { supportFragmentManager.findFragmentById(R.id.contentMain) }

    /**
     * Reads the toolbar title view, which the drawer test compares against each screen's expected
     * title.
     */
    private fun MainActivity.title() = findViewById<TextView>(R.id.actionar_bmb_title).text.toString()

    /**
     * Serialises the pairs into one JSON object under the "payload" extra; for example,
     * push("type" to "SHOW_PLACE", "placeID" to 2) gives {"type":"SHOW_PLACE","placeID":2}.
     */
    private fun push(vararg payload: Pair<String, Any>) =
        Intent(app, MainActivity::class.java).putExtra("payload", Gson().toJson(mapOf(*payload)))

    /**
     * ShadowLog keeps every log line written during a test, so callers take a count before start()
     * and compare it with the count afterwards.
     */
    private fun freshInstalls() = ShadowLog.getLogsForTag("MonaLisaApp").count { it.msg.startsWith("Fresh install of version") }

    /**
     * Either message form counts as a read of the blog posts, so both read paths can signal that
     * the dashboard finished loading.
     */
    private fun blogpostReads() = ShadowLog.getLogsForTag("MonaLisaApp").count { it.msg.endsWith("blogposts from db") || it.msg.startsWith("NewDashboardViewModel::getBlogpostsFromDB") }

    @Test
    fun versionChangeResetsEveryModulesDataOnUpdateAndDowngradeOnlyAndOnlyAFirstStartIsAFreshInstall() {
        // versionCode is read from the installed package, so the test follows whatever version the
        // build declares.
        @Suppress("DEPRECATION") val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        // This is the same preference file that start() writes the onboarding flag into.
        val prefs = app.getSharedPreferences("${app.packageName}.APP", Context.MODE_PRIVATE)
        // Each of these databases is expected to be deleted on a version change and kept
        // otherwise.
        val databases = listOf("database.db", "OSM_v2", "hotels_booking", "GASVAKTIN_v2", "tours_database", "blogcontent", "aerslabelgir-database")
        // With a build version of 10, the cases are: no stored value (a first start, nothing
        // reset), 10 (unchanged), 9 (an update, reset) and 11 (a downgrade, reset).
        for ((stored, reset) in listOf(null to false, version to false, version - 1 to true, version + 1 to true)) {
            // Every database is recreated before each round, so a reset in an earlier round cannot
            // make a later round's check pass.
            databases.forEach { app.openOrCreateDatabase(it, Context.MODE_PRIVATE, null).close() }
            // Removing the key makes the start look like a first launch, while putInt simulates a
            // previously installed version.
            prefs.edit().apply { if (stored == null) remove("versionCode") else putInt("versionCode", stored) }.commit()
            val reads = blogpostReads()
            val freshInstalls = freshInstalls()
            start()
            // The assertions must wait until the dashboard has read the blog posts after this
            // start, because that read happens off the main thread.
            awaitMain { blogpostReads().takeIf { it > reads } } // the dashboard opens the blog's database off the main thread
            // After a reset none of the listed databases may remain; otherwise all of them must
            // still exist.
            assertEquals("stored $stored", if (reset) emptyList() else databases, databases.filter { it in app.databaseList() })
            // A fresh install is logged only when no version was stored, never on an update or a
            // downgrade.
            assertEquals("stored $stored", stored == null, freshInstalls() > freshInstalls)
            // Whatever was stored before, the start leaves the current build version in the
            // preferences.
            assertEquals(version, prefs.getInt("versionCode", -1))
        }
    }

    @Test
    fun anIntentRoutesToItsScreenAndABadPayloadIsNoCrash() {
        // Each pair is an intent and the fragment class it must produce; the second list wraps
        // every screen name in an OPEN_SCREEN payload, with ELSEWHERE expected to fall back to the
        // dashboard.
        val cases = listOf(
            Intent(app, MainActivity::class.java) to NewDashboardFragment::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8765/site/blog")) to WebViewFragment::class.java,
            push("type" to "SHOW_PLACE", "placeID" to 2) to MapFragment::class.java,
            push("type" to "alert_showwebpage", "story_url" to "http://localhost:8765/site/news") to WebViewFragment::class.java,
            push("type" to "COUNTRY_ENTRY") to WelcomeToDestinationFragment::class.java,
            push("type" to "ALERT_NORTHERNLIGHTS") to AuroraFragment::class.java,
            push("type" to "NEWS", "story_url" to "http://localhost:8765/site/news") to WebViewFragment::class.java,
        ) + listOf(
            "SETTINGS" to SettingsFragment::class.java, "TRAVELCOUNTDOWN" to TravelPlannerFragment::class.java,
            "WIKIPEDIA" to NewWikipediaFragment::class.java, "REFERRAL" to ReferralFragment::class.java,
            "ABOUT" to AboutFragment::class.java, "LUNDI" to LundiFragment::class.java,
            "NORTHERN_LIGHTS" to AuroraFragment::class.java, "SHARE" to ReferralFragment::class.java,
            "TOURS" to ToursFragment::class.java, "PODCAST" to PodcastFragment::class.java,
            "HOTELSEARCH" to BookingHotelSearchFragment::class.java, "ROAD_CONDITIONS" to RoadConditionsFragment::class.java,
            "CURRENCY_CALCULATOR" to CurrencyCalcFragment::class.java, "ELSEWHERE" to NewDashboardFragment::class.java,
        ).map { (screen, fragment) -> push("type" to "OPEN_SCREEN", "screen" to screen) to fragment }
        for ((intent, fragment) in cases) {
            // Any exception from a case is rethrown as an assertion that names the intent's action
            // and payload, so the failing case is identifiable.
            val content = runCatching { start(intent).content() }.getOrElse { throw AssertionError("${intent.action} ${intent.getStringExtra("payload")}", it) }
            assertEquals("${intent.action} ${intent.getStringExtra("payload")}", fragment, content.javaClass)
            // Every web screen in these cases must load a page under the local site path used in
            // the intents.
            if (content is WebViewFragment) assertTrue(content.arguments!!.getString("URL")!!.startsWith("http://localhost:8765/site/"))
            // The place id is checked only when the map received one; when it is present, the Int
            // 2 from the JSON must arrive as the Long 2.
            if (content is MapFragment && content.arguments!!.containsKey("PLACE_ID")) assertEquals(2L, content.requireArguments().getLong("PLACE_ID"))
        }
        // A payload that is not JSON must leave the activity running rather than finish or crash
        // it.
        val bad = start(Intent(app, MainActivity::class.java).putExtra("payload", "{not json"))
        // Idling runs any queued work, so a delayed failure from the bad payload would surface
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(bad.isFinishing)
    }

    @Test
    fun drawerHomeAboutShareAndSettingsOpenTheirScreens() {
        val activity = start()
        val menu = activity.mNavigationView.menu
        // Home comes last, so the loop also proves that the drawer returns to the dashboard from
        // Settings.
        for ((id, fragment, title) in listOf(
            Triple(R.id.nav_about, AboutFragment::class.java, "About"), Triple(R.id.nav_share, ReferralFragment::class.java, "Home"),
            Triple(R.id.nav_settings, SettingsFragment::class.java, "Settings"), Triple(R.id.nav_home, NewDashboardFragment::class.java, "Home"))) {
            // Selecting an item directly skips the drawer's touch handling, and idling lets the
            // fragment transaction run before the content area is read.
            activity.onNavigationItemSelected(menu.findItem(id))
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(fragment, activity.content().javaClass)
            assertEquals(title, activity.title())
        }
    }

    @Test
    fun actionBarSharesOpensSettingsSellsPremiumAsksForFeedbackAndRates() {
        val activity = start()
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        // Each toolbar choice is followed by idling the main looper, so any fragment change or
        // started activity is visible to the next assertion.
        fun choose(id: Int) = activity.onOptionsItemSelected(toolbar.menu.findItem(id)).also { shadowOf(android.os.Looper.getMainLooper()).idle() }

        choose(R.id.action_share)
        // Sharing starts a chooser, and the actual send intent is wrapped inside it as
        // EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains(app.getString(R.string.site_base_url)))

        choose(R.id.action_settings)
        assertEquals(SettingsFragment::class.java, activity.content().javaClass)

        choose(R.id.action_buy_premium)
        assertTrue((ShadowDialog.getLatestDialog() as BuyPackageDialog).isShowing)
        // The premium dialog is dismissed so it is not still showing when the later toolbar
        // choices run.
        ShadowDialog.getLatestDialog().dismiss()

        choose(R.id.action_feedback)
        val feedback = activity.content() as WebViewFragment
        assertEquals(app.getString(R.string.url_customer_feedback_form), feedback.requireArguments().getString("URL"))

        choose(R.id.action_rate)
        // Rating opens an intent whose data is the store base URI followed by the package name.
        assertEquals(Uri.parse(app.getString(R.string.uri_playstore_base) + app.packageName), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun placeTypeButtonOpensTheMapOfTheChosenType() {
        val activity = start()
        activity.findViewById<android.view.View>(R.id.actionbar_place_selection_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as SelectionDialog
        val list = dialog.findViewById<RecyclerView>(R.id.rv_dialog_selection)
        // Without a measure and layout pass, the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // The expected type is the first PlaceType, in enum order, that the manager reports as
        // enabled; the test assumes row 0 shows that type.
        val first = PlaceType.values().first { it.id in app.manager.enabledPlaceTypes() }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val map = activity.content() as MapFragment
        assertEquals(first.id, map.requireArguments().getInt("PLACE_TYPE"))
    }

    @Test
    fun backClosesTheDrawerFirstThenLeavesAScreenForTheDashboard() {
        val activity = start()
        activity.onNavigationItemSelected(activity.mNavigationView.menu.findItem(R.id.nav_about))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opening without animation makes the drawer open at once, so the first back press has a
        // drawer to close.
        drawer.openDrawer(Gravity.START, false)
        @Suppress("DEPRECATION") activity.onBackPressed()
        // computeScroll advances the closing animation on each poll until the drawer reports that
        // it is closed.
        awaitMain { drawer.computeScroll(); drawer.isDrawerOpen(Gravity.START).takeIf { !it } }
        assertEquals(AboutFragment::class.java, activity.content().javaClass)
        // With the drawer closed, a second back press leaves About and returns to the dashboard.
        @Suppress("DEPRECATION") activity.onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(NewDashboardFragment::class.java, activity.content().javaClass)
    }

    @Test
    fun dashboardTabsShowTheirItemsAndTheCountrysTimeZoneOpensInCountry() {
        val zone = TimeZone.getDefault()
        try {
            // In a zone outside the country, the dashboard opens on the discover tab, and the
            // other tabs are reached by clicking.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
            start()
            compose.waitForText("Aurora season")
            compose.onNodeWithText("Podcast").assertExists()
            compose.onNodeWithText("Plan").performClick()
            compose.waitForText("Pick your dates")
            compose.onNodeWithText("In Country").performClick()
            compose.waitForText("Hot springs")

            // In the country's own zone, a fresh start must show the in-country item without any
            // tab click.
            TimeZone.setDefault(TimeZone.getTimeZone("Atlantic/Reykjavik"))
            start()
            compose.waitForText("Hot springs")
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun thePlanTabShowsItsOwnTextWhenTheExplainboxHasNoneInTheDevicesLanguage() {
        val locale = Locale.getDefault()
        try {
            // The items carry only English texts, so under French the explain box has no text in
            // the device's language, and the plan tab falls back to its string resource.
            Locale.setDefault(Locale.FRENCH)
            start()
            compose.onNodeWithText("Plan").performClick()
            compose.waitForText(app.getString(R.string.planning_screen_widget))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun inCountrysLeftButtonOpensItsScreen() {
        val activity = start()
        compose.onNodeWithText("In Country").performClick()
        compose.waitForText("Hot springs")
        // Several nodes share the currency label, so only the first one is scrolled into view and
        // clicked.
        compose.onAllNodesWithText(app.getString(R.string.currency_calculator)).onFirst().performScrollTo().performClick() // the button, before the rate card
        compose.waitForText("AC")
        assertEquals(CurrencyCalcFragment::class.java, activity.content().javaClass)
    }

    @Test
    fun suggestionsNearMeListWhatIsAroundTheDevice() {
        // Granting fine location and fixing the shadowed position lets the nearby screen query
        // suggestions for exactly these coordinates.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        ShadowLocationServices.at(64.1466, -21.9426)
        val activity = start()
        compose.onNodeWithText("In Country").performClick()
        compose.onNodeWithText(app.getString(R.string.nearby)).performClick()
        compose.waitForText("Harpa")
        assertEquals(SuggestionsFragment::class.java, activity.content().javaClass)
        // takeRequest with a zero timeout returns null once the recorded requests run out, which
        // ends the sequence. The check then passes only if one request carried the device's
        // coordinates in its path.
        assertTrue(generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }
            .any { it.path == "/api/suggestions/coordinates/64.1466,-21.9426" })
    }
}
