/*
 * Robolectric tests of the geofencing module, with shadows standing in for the Google API and the
 * map. Fences live in FenceDatabase and are read through its DAO. setUp grants fine location and
 * empties the table before each test. The tests cover what init reports, fences added by
 * RoomGeofenceManager for a place and for a point, the screen's list dialog growing, extending and
 * removing a fence, adding one by a long press on the map, and removing all fences. The helper
 * fences(count) polls until the DAO returns exactly count rows, so fences(0) also waits for
 * deletions to land.
 */
package de.brarifen.android.geofencing

import android.Manifest
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.location.Geofence
import com.google.android.gms.maps.model.LatLng
import de.brarifen.ShadowGoogleApi
import de.brarifen.ShadowMaps
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.base.interfaces.BaseCallback
import de.brarifen.android.base.model.Item
import de.brarifen.android.base.services.LocationService
import de.brarifen.android.geofencing.db.FenceDatabase
import de.brarifen.android.geofencing.fragments.GeofencingFragment
import de.brarifen.android.geofencing.managers.RoomGeofenceManager
import de.brarifen.android.geofencing.model.Fence
import de.brarifen.app.App
import de.brarifen.awaitMain
import de.brarifen.awaitShown
import de.brarifen.initModule
import de.brarifen.shownMap
import de.brarifen.startMainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGoogleApi::class, ShadowMaps::class])
class GeofencingTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * Taken once per test instance from the app's database; setUp and the assertions share it.
     */
    private val dao = FenceDatabase.getDatabase(app).fenceDao()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // deleteAll is a suspend function, so it is run with runBlocking.
        runBlocking { dao.deleteAll() }
    }

    /** The stored fences, once there are [count] of them. */
    private fun fences(count: Int): List<Fence> = awaitMain { runBlocking { dao.getAllFences() }.takeIf { it.size == count } }

    /**
     * Waits until at least one node carries the text; waitUntil throws once WAIT_LIMIT_MS has
     * passed.
     */
    private fun waitForText(text: String) = compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun initReportsTheDrawerEntryOfTheGeofencingScreen() {
        val item = initModule(Geofencing(true), app).second!!
        assertEquals(GeofencingFragment::class.java, item.fragment)
        assertEquals("Geofencing", app.getString(item.title))
        // With false, init still reports success but hands back no drawer entry.
        assertEquals("success" to null, initModule(Geofencing(false), app))
    }

    @Test
    fun aPlaceOrAPointGetsAFenceWithTheRadiusOfTheSettings() {
        // The radius setting is stored as a string; the fences created below are expected to carry
        // it as 500f.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("geofence_radius", "500").apply()
        val place = Item(7, "http://localhost:8765/place/7", mapOf("en" to "Hallgrímskirkja"), mapOf("en" to "A church"), 64.1417, -21.9266)
        var added = false
        val callback = object : BaseCallback {
            override fun onSuccess() { added = true }
            override fun onFailure() { }
        }
        // The add completes asynchronously; the callback sets added, and awaitMain polls until it
        // is true.
        RoomGeofenceManager(app).addGeofenceForPlace(place, callback)
        awaitMain { added.takeIf { it } }

        val fence = fences(1).single()
        assertEquals("Hallgrímskirkja", fence.name)
        // The notification's title, text and URL are taken from the place's English name, its
        // description and its url.
        assertEquals(listOf("Hallgrímskirkja", "A church", "http://localhost:8765/place/7"), listOf(fence.notificationTitle, fence.notificationText, fence.notificationURL))
        // 43200000 ms is 12 hours, and placeId is the Item's id 7.
        assertEquals(listOf(500f, 43200000L, 7L), listOf(fence.radius, fence.expirationDuration, fence.placeId))
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT, fence.transitionTypes)

        added = false
        // The point overload uses the given string as the fence id, and the fence it builds never
        // expires, unlike the place fence.
        RoomGeofenceManager(app).addGeofenceForPlace("wikipedia_736", LatLng(64.1417, -21.9266), callback)
        awaitMain { added.takeIf { it } }
        val point = fences(2).single { it.id == "wikipedia_736" }
        assertEquals(listOf(500f, Geofence.NEVER_EXPIRE), listOf(point.radius, point.expirationDuration))
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT, point.transitionTypes)
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    fun theScreenListsTheFencesAndItsDialogGrowsExtendsAndRemovesThem() {
        val activity = startMainActivity().get()
        val fragment = GeofencingFragment()
        activity.switchContent(R.id.contentMain, fragment, false)
        waitForText(app.getString(R.string.geofencing_long_description))

        // what the map's long press offers: a 200 m fence for 12 hours
        val now = System.currentTimeMillis()
        // The fence id is the name plus a UUID. The remaining arguments are name, notification
        // title, text, an empty URL, latitude, longitude, a radius of 200 m, the time added, a
        // lifetime of 12 hours and the enter-or-exit transitions.
        fragment.viewModel.addGeofence(Fence("Custom geofence 123e4567-e89b-12d3-a456-426614174000", "Custom geofence", "Custom geofence", "",
            64.14, -21.92, 200f, now, 43200000L, Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT))
        waitForText("Custom geofence")
        // This heading shows only once the list holds a fence.
        waitForText(app.getString(R.string.places_you_will_be_notified_about))

        // The name and the title are both "Custom geofence", so the text matches more than one
        // node and the first is clicked.
        compose.onAllNodesWithText("Custom geofence")[0].performClick()
        waitForText("Radius: 200.0m")
        compose.onNodeWithText("+100m").performClick()
        // "+100m" takes the radius from 200 to 300; the test waits on the view model's list
        // instead of the database.
        awaitMain { fragment.viewModel.fences.value.singleOrNull()?.takeIf { it.radius == 300f } }

        compose.onAllNodesWithText("Custom geofence")[0].performClick()
        waitForText("Radius: 300.0m")
        compose.onNodeWithText("+1 more day").performClick()
        val extended = awaitMain { fragment.viewModel.fences.value.singleOrNull()?.takeIf { it.expirationDuration > 43200000L } }
        // Whichever of timeAdded or expirationDuration the extension changes, the end must move by
        // one day: now + 12 h + 24 h, that is now + 129600000 ms.
        assertEquals(now + 43200000L + 86400000L, extended.timeAdded + extended.expirationDuration)

        compose.onAllNodesWithText("Custom geofence")[0].performClick()
        waitForText("Remove this fence")
        compose.onNodeWithText("Remove this fence").performClick()
        // Waits until the removal has emptied the table.
        fences(0)
        waitForText(app.getString(R.string.geofencing_long_description))
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    fun theMapShowsTheFencesAndALongPressOnItAddsOne() {
        // Transition types 3 are ENTER (1) and EXIT (2) combined.
        val geysir = Fence("Geysir 123e4567-e89b-12d3-a456-426614174001", "Geysir", "Hot spring", "", 64.31, -20.30, 200f, System.currentTimeMillis(), 43200000L, 3)
        runBlocking { dao.insert(geysir) }
        startMainActivity().get().switchContent(R.id.contentMain, GeofencingFragment(), false)
        // Waits until the map shows a marker for the stored fence.
        val map = compose.shownMap(geysir.id)
        map.longClick(LatLng(64.14, -21.92))
        waitForText("Add this fence")
        compose.onNodeWithText("Add this fence").performClick()
        // A fence added by a long press on the map is named "Custom geofence".
        val added = fences(2).single { it.name == "Custom geofence" }
        assertEquals(LatLng(64.14, -21.92), LatLng(added.latitude, added.longitude))
        compose.awaitShown { map.marker(added.id) }
        // The circles follow the order in which the fences appear: the stored fence first, then
        // the new one.
        assertEquals(listOf(LatLng(64.31, -20.30), LatLng(64.14, -21.92)), map.circles.map { it["Center"] })
    }

    @Test
    fun removeAllRemovesEveryFenceAndStopsTheLocationService() {
        runBlocking {
            dao.insert(Fence("Geysir 123e4567-e89b-12d3-a456-426614174001", "Geysir", "Hot spring", "", 64.31, -20.30, 200f, System.currentTimeMillis(), 43200000L, 3))
            dao.insert(Fence("Gullfoss 123e4567-e89b-12d3-a456-426614174002", "Gullfoss", "Waterfall", "", 64.33, -20.12, 200f, System.currentTimeMillis(), 43200000L, 3))
        }
        val activity = startMainActivity().get()
        activity.switchContent(R.id.contentMain, GeofencingFragment(), false)
        waitForText("Gullfoss")

        compose.onNodeWithText(app.getString(R.string.remove_all_geofences)).performClick()
        fences(0)
        // Drains the recorded service starts until the LocationService intent turns up; first
        // throws if the queue runs out without one.
        val stop = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == LocationService::class.java.name }
        assertEquals(LocationService.ACTION_STOP, stop.action)
        waitForText(app.getString(R.string.geofencing_long_description))
    }
}
