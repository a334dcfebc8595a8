/*
 * Drives the tours screens in MainActivity on shadowed Google maps, location, Street View and
 * billing. setUp seeds Room from the shared places and tours JSON, and tearDown deletes the
 * database and the fixed position. Navigation is followed through the route of the view model's
 * navController, which viewModel() reads from the fragment's own scope. tourDetail, deepLink and
 * show are the entry points. tourDetail marks Golden Circle as bought first, so a tap on it opens
 * the detail instead of the checkout dialog.
 */
package de.brarifen.android.tours

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.StreetViewPanoramaView
import com.google.gson.Gson
import de.brarifen.ShadowBillingClient
import de.brarifen.ShadowGoogleApi
import de.brarifen.ShadowLocationServices
import de.brarifen.ShadowMaps
import de.brarifen.ShadowStreetViewUtils
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.base.dialogs.BuyPackageDialog
import de.brarifen.android.base.services.MediaService
import de.brarifen.android.geofencing.db.FenceDatabase
import de.brarifen.android.tours.db.ToursDatabase
import de.brarifen.android.tours.fragments.MapFragment
import de.brarifen.android.tours.fragments.ToursFragment
import de.brarifen.android.tours.fragments.ToursFragmentViewModel
import de.brarifen.android.tours.fragments.ToursViewModelFactory
import de.brarifen.android.tours.model.Place
import de.brarifen.android.tours.model.Tour
import de.brarifen.app.App
import de.brarifen.app.activities.MainActivity
import de.brarifen.awaitMain
import de.brarifen.awaitShown
import de.brarifen.backendUrl
import de.brarifen.shownMap
import de.brarifen.startBackend
import de.brarifen.titles
import de.brarifen.startMainActivity
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGoogleApi::class, ShadowStreetViewUtils::class, ShadowLocationServices::class, ShadowBillingClient::class, ShadowMaps::class],
    instrumentedPackages = ["com.google.android.gms.location", "com.android.billingclient.api.BillingClient\$Builder"])
class ToursScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val db = ToursDatabase.getDatabase(app)
        // The seed runs on another thread and is joined, because Room rejects queries on the main
        // thread, which is where the test runs.
        thread {
            db.placeDao().insertAll(Gson().fromJson(PLACES_JSON, Array<Place>::class.java).toList())
            db.tourDao().insertAll(Gson().fromJson(TOURS_JSON, Array<Tour>::class.java).toList())
        }.join()
    }

    @After
    fun tearDown() {
        deleteToursDatabase(app)
        // Clears the fixed position so that the next test starts with no location unless it sets
        // one.
        ShadowLocationServices.reset()
    }

    /** The fragment in the app's MainActivity. */
    private fun show(fragment: Fragment): MainActivity {
        val activity = startMainActivity().get()
        activity.switchContent(R.id.contentMain, fragment, false)
        return activity
    }

    /**
     * The provider is scoped to the fragment, so repeated calls return the same instance for that
     * fragment.
     */
    private fun viewModel(fragment: Fragment) = ViewModelProvider(fragment, ToursViewModelFactory(app))[ToursFragmentViewModel::class.java]

    private fun waitForText(text: String) = compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Returns once the current route equals route.
     */
    private fun awaitRoute(fragment: Fragment, route: String) = awaitMain { viewModel(fragment).navController.currentDestination?.route?.takeIf { it == route } }

    private fun tourDetail(): ToursFragment {
        // The purchase is recorded before the list is shown, so the tap opens TourdetailScreen
        // rather than the checkout.
        app.dataManager.userPurchased("tour_golden_circle")
        val fragment = ToursFragment()
        show(fragment)
        waitForText("Golden Circle")
        compose.onNodeWithText("Golden Circle").performClick()
        awaitRoute(fragment, "TourdetailScreen")
        return fragment
    }

    private fun deepLink(vararg args: Pair<String, Any>): ToursFragment = ToursFragment().apply {
        // Int values are stored with putInt, and every other value must be a Long; anything else
        // fails the cast.
        arguments = Bundle().apply { args.forEach { (key, value) -> if (value is Int) putInt(key, value) else putLong(key, value as Long) } }
        show(this)
    }

    @Test
    fun theListOpensAnOwnedTourAndOffersALockedOneForSale() {
        ShadowLocationServices.at(64.3, -20.6)
        val fragment = ToursFragment()
        val activity = show(fragment)
        waitForText("Arctic Coast Way")
        waitForText("Geysir, Gullfoss and Þingvellir")
        waitForText("\uD83D\uDCCD 0.0 km")
        // At this point the latest dialog is the location-permission notice, shown even though
        // fine location was granted in setUp.
        assertEquals(app.getString(R.string.location_permission_needed), shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).title)

        compose.onNodeWithText("Golden Circle").performClick()
        val checkout = ShadowDialog.getLatestDialog() as BuyPackageDialog
        val columns = listOf(R.id.textView_buyDialog_left_description, R.id.textView_buyDialog_left_bottom, R.id.textView_buyDialog_middle_description,
            R.id.textView_buyDialog_middle_bottom, R.id.textView_buyDialog_right_description, R.id.textView_buyDialog_right_bottom)
        // The prices arrive after the dialog opens, so the columns are read again until the left
        // price is filled.
        assertEquals(listOf("The guided tour of the rift valley, the hot springs and the golden waterfall", "€2.99",
            "Every tour and e-book, no ads and no waiting for Lundi", "€9.99", "Both e-books, to read offline", "€5.99"),
            awaitMain { columns.map { checkout.findViewById<TextView>(it).text.toString() }.takeIf { it[1].isNotEmpty() } })
        // the user does not pay: the tour stays locked
        checkout.findViewById<View>(R.id.button_buyDialog_buy).performClick()
        // The shadowed billing returns no purchases, which logs this message and leaves the tour
        // locked.
        awaitMain { ShadowLog.getLogsForTag("MonaLisaApp").find { it.msg == "Problem buying: List of purchases was empty" } }
        compose.onNodeWithText("Golden Circle").performClick()
        // A second tap opens a new checkout dialog and stays on the list route.
        assertTrue(ShadowDialog.getLatestDialog().let { it is BuyPackageDialog && it !== checkout })
        assertEquals("TourlistScreen", viewModel(fragment).navController.currentDestination?.route)

        ShadowDialog.getLatestDialog().dismiss()
        // Arctic Coast Way opens its detail without any purchase.
        compose.onNodeWithText("Arctic Coast Way").performClick()
        awaitRoute(fragment, "TourdetailScreen")
        waitForText("The north")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.actionbar_place_selection_button).visibility)
    }

    @Test
    fun theTourDetailListsItsPlacesOpensTheirMapAndFencesThemAllSoThatComingToOneNotifies() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val fragment = tourDetail()
        waitForText("Geysir, Gullfoss and Þingvellir")
        waitForText("Where the plates meet")
        // The detail lists places in the tour's stored order 3, 1, 2, which here is Þingvellir,
        // Geysir, Gullfoss.
        assertEquals(listOf("Þingvellir", "Geysir", "Gullfoss"), viewModel(fragment).selectedTourPlaces.map { it.name })

        compose.onNodeWithText(app.getString(R.string.map)).performClick()
        awaitRoute(fragment, "FullscreenMapScreen")
        compose.shownMap("3") // the tour's three places, clustered
        viewModel(fragment).navController.popBackStack()

        // last: the app then opens its geofencing screen
        val fenceDao = FenceDatabase.getDatabase(app).fenceDao()
        // Emptied first so that only the fences for this tour are counted; the DAO functions
        // suspend, hence runBlocking.
        runBlocking { fenceDao.deleteAll() }
        compose.onNodeWithText(app.getString(R.string.geofencing)).performClick()
        val fences = awaitMain { runBlocking { fenceDao.getAllFences() }.takeIf { it.size == 3 } }
        // One fence is created for each of the tour's three places, with ids 1 to 3.
        assertEquals(listOf(1L, 2L, 3L), fences.map { it.placeId }.sortedBy { it })

        // Moving the shadowed position to these coordinates triggers exactly one notification, and
        // its title names Geysir.
        ShadowLocationServices.at(64.3105, -20.3020)
        val notification = awaitMain { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.singleOrNull() }
        assertEquals("🛬 Geysir", notification.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun thePlaceDetailPlaysItsAudioShowsStreetViewAndSwipesToTheNextPlace() {
        // A panorama registered at the third seeded place's position makes that place's detail
        // show Street View.
        ShadowStreetViewUtils.panoramas += Gson().fromJson(PLACES_JSON, Array<Place>::class.java)[2].position
        startBackend().use { server ->
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    if (request.path == "/app/sounds/thingvellir/en/thingvellir.mp3") MockResponse().setBody("ID3 thingvellir") else MockResponse().setResponseCode(404)
            }
            val fragment = tourDetail()
            waitForText("Þingvellir")
            compose.onNodeWithText("Þingvellir").performClick()
            awaitRoute(fragment, "PlaceDetailScreen")
            waitForText("Where the plates meet")
            val activity = fragment.requireActivity()
            // Waits until a Street View panorama view is somewhere in the window's view tree.
            awaitMain { findView(activity.window.decorView, StreetViewPanoramaView::class.java) }

            compose.onNodeWithContentDescription("Play / pause").performClick()
            // Started services are popped one by one until the MediaService intent is found,
            // skipping any others.
            val play = awaitMain { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == MediaService::class.java.name } }
            assertEquals("de.brarifen.action.PLAY", play.getStringExtra("ACTION"))
            assertEquals("ID3 thingvellir", File(play.getStringExtra("PATH")!!).readText())

            // current is 61,000 ms, which shows as 00:01:01; duration is 122,000 ms, which shows
            // as 00:02:02.
            app.sendBroadcast(Intent("MEDIA_PLAYBACK_PROGRESS").putExtra("progress", 50f).putExtra("current", 61000f).putExtra("duration", 122000f))
            waitForText("00:01:01")
            waitForText("00:02:02")

            compose.onNodeWithText(app.getString(R.string.take_me_there)).performClick()
            // "Take me there" starts an activity with a maps search URL containing the place's
            // coordinates.
            assertEquals("https://www.google.com/maps/search/?api=1&query=64.2559,-21.1299", shadowOf(activity).nextStartedActivity.data.toString())

            // A left swipe moves to the next place in tour order, from Þingvellir to Geysir.
            compose.onNodeWithText("Where the plates meet").performTouchInput { swipeLeft() }
            waitForText("The great geyser")
            assertEquals("Geysir", viewModel(fragment).selectedPlace.value.name)
        }
    }

    @Test
    fun aDeepLinkOpensTheMapOfAPlaceTypeOrWithAnIdThatPlacesDetail() {
        val map = deepLink("PLACE_TYPE" to 1)
        awaitRoute(map, "FullscreenMapScreen")
        // A deep link with only a type opens the full-screen map with every place of that type.
        assertEquals(3, awaitMain { viewModel(map).selectedTourPlaces.size.takeIf { it == 3 } })

        val detail = deepLink("PLACE_TYPE" to 1, "PLACE_ID" to 2L)
        awaitRoute(detail, "PlaceDetailScreen")
        waitForText("Waterfall")
        // The audio URL is built from the backend URL and the place's slug, here gullfoss, under
        // an "en" directory.
        assertEquals(backendUrl() + "/app/sounds/gullfoss/en/gullfoss.mp3", viewModel(detail).audioPlayerViewModel.downloadUrl.value)
    }

    @Test
    fun thePoiMapShowsThePlacesOfATypeAndItsButtonSelectsTheNearestToTheUser() {
        ShadowLocationServices.at(64.27, -21.10)
        val fragment = MapFragment().apply { arguments = Bundle().apply { putInt("PLACE_TYPE", 1) } }
        show(fragment)
        awaitMain { viewModel(fragment).selectedTourPlaces.size.takeIf { it == 3 } }
        // Waits until the view model holds the shadowed position, so that the button below has a
        // location to measure from.
        awaitMain { viewModel(fragment).location.value.takeIf { it.latitude == 64.27 } }
        // onNode requires exactly one match, so the map shows a single node with the Button role.
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        // After the tap, only the place nearest the user remains selected.
        assertEquals(listOf("Þingvellir"), viewModel(fragment).selectedTourPlaces.map { it.name })
    }

    @Test
    fun thePoiMapShowsAPushedPlaceAloneAndFromTheDrawerTheHotels() {
        val pushed = MapFragment().apply { arguments = Bundle().apply { putInt("PLACE_TYPE", 1); putLong("PLACE_ID", 2) } }
        show(pushed)
        // A PLACE_ID alongside the type narrows the map to that one place.
        assertEquals(listOf("Gullfoss"), awaitMain { viewModel(pushed).selectedTourPlaces.map { it.name }.takeIf { it.isNotEmpty() } })
        assertEquals(listOf("Gullfoss"), compose.shownMap("Gullfoss").titles())

        // An explicitly null URL argument leads the map to set the toolbar title "Hotels".
        val activity = show(MapFragment().apply { arguments = Bundle().apply { putString("URL", null) } })
        awaitMain { activity.mTextviewTitle!!.text.takeIf { it == "Hotels" } }
    }

    @Test
    fun thePoiMapClustersThePlacesOfATypeAndAPlacesInfoWindowOpensIt() {
        show(MapFragment().apply { arguments = Bundle().apply { putInt("PLACE_TYPE", 1) } })
        // The three places first show as one cluster labelled "3".
        compose.shownMap("3").clickMarker("3") // the cluster's click zooms in until the places stand apart
        // Tapping a place's info window opens that place's detail.
        compose.shownMap("Þingvellir").clickInfoWindow("Þingvellir")
        waitForText("Where the plates meet")
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun aPlaceWithStreetViewShowsItThereAndATapOpensItFullscreen() {
        val position = Gson().fromJson(PLACES_JSON, Array<Place>::class.java)[2].position
        ShadowStreetViewUtils.panoramas += position
        val detail = deepLink("PLACE_TYPE" to 1, "PLACE_ID" to 3L)
        // Waits for a shadowed panorama whose view is visible on screen.
        val panorama = compose.awaitShown { ShadowMaps.panoramas.firstOrNull { it.view.isShown } }
        assertEquals(position, panorama.position)
        panorama.view.performClick()
        awaitRoute(detail, "FullscreenStreetview")
        // The full-screen view creates a second panorama at the same position.
        assertEquals(position, compose.awaitShown { ShadowMaps.panoramas.lastOrNull { it !== panorama }?.position })
    }

    /**
     * A depth-first search of the view tree that returns the first view of the given type, or null
     * when there is none.
     */
    private fun <T : View> findView(view: View, type: Class<T>): T? =
        if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findView(group.getChildAt(it), type) } }
}
