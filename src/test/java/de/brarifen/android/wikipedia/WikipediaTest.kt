/*
 * Tests the Wikipedia module's nearby-articles screen against a backend from startBackend, which
 * answers with the given geosearch bodies in order. openScreen gets the drawer entry through the
 * module's init callback and instantiates its fragment. deviceAt feeds location fixes into the
 * fragment's private location callback. The tests check the geosearch request, the map's markers
 * and camera, opening an article, the ten-metre threshold for refetching, and that a failed fetch
 * leaves the last list in place.
 */
package de.brarifen.android.wikipedia

import android.location.Location
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import de.brarifen.RecordingCallback
import de.brarifen.ShadowMaps
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.awaitMain
import de.brarifen.android.base.fragments.WebViewFragment
import de.brarifen.android.wikipedia.fragments.NewWikipediaFragment
import de.brarifen.shownMap
import de.brarifen.startBackend
import de.brarifen.titles
import de.brarifen.startMainActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMaps::class])
class WikipediaTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Built when the test class is constructed, so each test gets a fresh activity before
     * openScreen swaps in the content.
     */
    private val activity = startMainActivity().get()

    /**
     * Builds a geosearch reply with one article per title. Page ids count up from 17, so the first
     * title is page 17, which the article URL check expects as curid.
     */
    private fun articles(vararg titles: String) = titles.mapIndexed { i, title ->
        """{"pageid":"${17 + i}","title":"$title","lat":64.14,"lon":-21.92,"dist":120.5}"""
    }.joinToString(",", """{"batchcomplete":"","query":{"geosearch":[""", "]}}")

    /** Opens the screen from the module's drawer entry. */
    private fun openScreen(): NewWikipediaFragment {
        val callback = RecordingCallback()
        Wikipedia().init(ApplicationProvider.getApplicationContext(), callback)
        val entry = callback.successes.single()!!
        assertEquals(R.id.nav_wikipedia to R.string.wikipedia, entry.id to entry.title)
        val fragment = entry.fragment!!.getDeclaredConstructor().newInstance() as NewWikipediaFragment
        activity.switchContent(R.id.contentMain, fragment, false)
        awaitMain { fragment.view }
        return fragment
    }

    /** Hands the screen a location fix, as the fused location provider would. */
    private fun deviceAt(fragment: NewWikipediaFragment, lat: Double, lon: Double) {
        // Reflection reaches the private field by this exact name, so renaming it in the fragment
        // breaks these tests.
        val field = NewWikipediaFragment::class.java.getDeclaredField("locationCallback").apply { isAccessible = true }
        (field.get(fragment) as LocationCallback).onLocationResult(LocationResult.create(listOf(
            Location("fused").apply { latitude = lat; longitude = lon })))
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun drawerEntryShowsTheArticlesAroundTheDeviceAndATapOpensOne() {
        startBackend(articles("Hallgrímskirkja", "Harpa")).use { server ->
            val fragment = openScreen()
            deviceAt(fragment, 64.1466, -21.9426)
            compose.waitUntil(WAIT_LIMIT_MS) { shown("Harpa") }
            // gscoord carries the fix with the two values joined by a URL-encoded pipe, followed
            // by a 10000 m radius and a limit of 50 results.
            assertEquals("/wikipedia/en/w/api.php?action=query&list=geosearch&gscoord=64.1466%7C-21.9426&gsradius=10000&gslimit=50&format=json",
                server.takeRequest().path)
            val map = compose.shownMap("Harpa")
            assertEquals(listOf("Hallgrímskirkja", "Harpa"), map.titles())
            // The camera centres on the device fix at zoom 13, not on the articles' coordinates.
            assertEquals(CameraPosition.fromLatLngZoom(LatLng(64.1466, -21.9426), 13f), map.camera)

            compose.onAllNodesWithText("Hallgrímskirkja")[0].performClick()
            val article = awaitMain { activity.supportFragmentManager.findFragmentById(R.id.contentMain) as? WebViewFragment }
            assertEquals("http://localhost:8765/wikipedia/en/wiki/?curid=17", article.requireArguments().getString("URL"))
        }
    }

    @Test
    fun onlyMovesOfMoreThanTenMetresFetchAndAFailedFetchKeepsTheList() {
        // Replies come in order: Harpa, then Akureyrarkirkja, then the enqueued 500 for the third
        // fetch.
        startBackend(articles("Harpa"), articles("Akureyrarkirkja")).use { server ->
            server.enqueue(MockResponse().setResponseCode(500))
            val fragment = openScreen()
            deviceAt(fragment, 64.1466, -21.9426)
            compose.waitUntil(WAIT_LIMIT_MS) { shown("Harpa") }
            // 0.00002 degrees of latitude is about 2.2 m, under ten metres, so no request is made;
            // the next fix, far away, makes the second request.
            deviceAt(fragment, 64.14662, -21.9426)
            deviceAt(fragment, 65.6835, -18.0878)
            compose.waitUntil(WAIT_LIMIT_MS) { shown("Akureyrarkirkja") }
            assertEquals(2, server.requestCount)
            assertEquals(false, shown("Harpa"))

            deviceAt(fragment, 66.0, -18.0)
            awaitMain { server.requestCount.takeIf { it == 3 } }
            // The short pause after the third request lets the failed reply reach the screen
            // before the list is checked.
            Thread.sleep(300)
            compose.waitForIdle()
            assertEquals(true, shown("Akureyrarkirkja"))
        }
    }
}
