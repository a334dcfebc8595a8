/*
 * Checks the road-conditions screen on an 800 x 1200 mdpi screen, where one dp is one pixel. Every
 * image request is answered with the same 800 x 600 PNG. Opening the map loads the island image
 * and the legend. A tap loads the image of the region under it, and a pinch scales the map but
 * never below its laid-out size. paths() keeps the main looper and drawing going while it collects
 * request paths, because image loads only start once frames are drawn.
 */
package de.brarifen.android.roadconditions

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import coil.Coil
import coil.ImageLoader
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.test.core.app.ApplicationProvider
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.roadconditions.fragments.RoadConditionsFragment
import de.brarifen.app.activities.MainActivity
import de.brarifen.reportedNavigationItem
import de.brarifen.startBackend
import de.brarifen.startMainActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1200dp-mdpi")
class RoadConditionsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The image server: an 800 x 600 PNG for every path. */
    private fun startImageServer(): MockWebServer = startBackend().apply {
        // A blank 800 x 600 RGB image, encoded once and reused for every answer.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(Buffer().write(png))
        }
    }

    /**
     * Set by each test before openMap, because paths() draws this activity's window.
     */
    private lateinit var activity: MainActivity

    /** The paths of the next [count] requests, while the screen runs and is drawn (the host draws no frames itself). */
    private fun MockWebServer.paths(count: Int): Set<String> {
        // A set, so a repeated request for the same path counts once toward count.
        val paths = mutableSetOf<String>()
        compose.waitUntil(WAIT_LIMIT_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Drawing the whole window into an off-screen bitmap is what makes composition run and
            // image requests go out.
            activity.window.decorView.draw(Canvas(Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888)))
            // A short wait per round keeps the looper and drawing steps running between requests;
            // the loop ends once exactly count distinct paths have been seen.
            takeRequest(10, TimeUnit.MILLISECONDS)?.let { paths.add(it.path!!) }
            paths.size == count
        }
        return paths
    }

    @Before
    fun freshImageLoader() {
        // A new image loader, so that no image comes from an earlier test's cache.
        Coil.setImageLoader(ImageLoader(ApplicationProvider.getApplicationContext<Application>()))
    }

    private fun openMap(server: MockWebServer) {
        activity.switchContent(R.id.contentMain, RoadConditionsFragment(), false)
        // Opening the screen requests exactly the island image and the legend.
        assertEquals(setOf("/roadconditions/island.png", "/roadconditions/legend.png"), server.paths(2))
        // The map fills the screen until its 800 x 600 image is in.
        compose.waitUntil(WAIT_LIMIT_MS) {
            compose.onAllNodesWithContentDescription("Road conditions").fetchSemanticsNodes().single().size.height == 588
        }
    }

    @Test
    fun initReportsTheDrawerEntry() {
        val item = reportedNavigationItem(Roadconditions())!!
        assertEquals(R.id.nav_road_conditions, item.id)
        assertEquals(RoadConditionsFragment::class.java, item.fragment)
    }

    @Test
    fun mapAndLegendShowAndATapLoadsThatRegion() {
        activity = startMainActivity().get() // before the image server, which would answer the dashboard's calls
        startImageServer().use { server ->
            openMap(server)
            val map = compose.onNodeWithContentDescription("Road conditions")
            // Offsets are in pixels within the map node: a tap near the upper left loads one
            // region's image, and a tap near the lower right loads another.
            map.performTouchInput { click(Offset(100f, 100f)) }
            assertEquals(setOf("/roadconditions/vestfirdir.png"), server.paths(1))
            map.performTouchInput { click(Offset(700f, 550f)) }
            assertEquals(setOf("/roadconditions/sudausturland.png"), server.paths(1))
        }
    }

    @Test
    fun pinchZoomsInButNotBelowTheLaidOutSize() {
        activity = startMainActivity().get() // before the image server, which would answer the dashboard's calls
        startImageServer().use { server ->
            openMap(server)
            val map = compose.onNodeWithContentDescription("Road conditions")
            fun width() = map.fetchSemanticsNode().boundsInRoot.width
            val laidOut = width()
            // The fingers move from 100 px apart to 40 px apart, a zoom out, so the width stays at
            // the laid-out size within 1 px.
            map.performTouchInput { pinch(center - Offset(50f, 0f), center - Offset(20f, 0f), center + Offset(50f, 0f), center + Offset(20f, 0f)) }
            assertEquals(laidOut, width(), 1f)
            // The fingers move from 40 px apart to 200 px apart, a five-fold spread, so the width
            // must grow past twice the laid-out size.
            map.performTouchInput { pinch(center - Offset(20f, 0f), center - Offset(100f, 0f), center + Offset(20f, 0f), center + Offset(100f, 0f)) }
            assertTrue(width() > laidOut * 2)
        }
    }
}
