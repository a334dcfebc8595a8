/*
 * Checks the podcast module's init and its Compose screen. Init fetches two feeds, stores every
 * episode keyed by its enclosure URL, and calls back exactly once. That callback is a success if
 * at least one feed loaded and a failure if none did. The screen test opens an episode, which
 * first downloads its audio. After that, play, seek, skip-back and stop each start a service whose
 * intent carries an ACTION extra, and progress broadcasts update the time labels.
 */
package de.brarifen.android.podcast

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import de.brarifen.RecordingCallback
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.awaitMain
import de.brarifen.android.podcast.fragments.PodcastFragment
import de.brarifen.android.podcast.managers.RssFeedPodcastManager
import de.brarifen.app.App
import de.brarifen.startBackend
import de.brarifen.startMainActivity
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PodcastTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * The enclosure URL later serves as the episode's key in the stored podcasts and as the path
     * of the audio download.
     */
    private fun item(title: String, mp3: String, date: String) = """
        <item><title>$title</title><description>About $title</description>
        <enclosure url="http://localhost:8765/podcasts/$mp3" type="audio/mpeg" length="5"/>
        <itunes:image href="http://localhost:8765/podcasts/cover.jpg"/><pubDate>$date</pubDate></item>"""

    /**
     * Two items share the title "Puffins" but differ in date and file, and "Northern lights" is
     * the newest item, so the list must deduplicate by title and sort newest first.
     */
    private val feed = """<?xml version="1.0" encoding="UTF-8"?>
        <rss version="2.0" xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd"><channel><title>Iceland</title>
        ${item("Puffins", "puffins.mp3", "Tue, 05 Mar 2019 10:00:00 GMT")}
        ${item("Northern lights", "aurora.mp3", "Fri, 01 Mar 2024 20:00:00 GMT")}
        ${item("Puffins", "puffins-rerun.mp3", "Mon, 04 Mar 2019 10:00:00 GMT")}
        </channel></rss>"""

    /**
     * Shares the Puffins items with feed, so after both feeds are stored the titles are the two
     * from feed plus "Whales".
     */
    private val otherFeed = feed.replace("Northern lights", "Whales").replace("aurora.mp3", "whales.mp3")

    @Test
    fun initLoadsEveryFeedAndReportsTheDrawerEntryOnce() {
        startBackend(feed, otherFeed).use { server ->
            val callback = RecordingCallback()
            Podcast().init(app, callback)
            // The short sleep after the first success gives a second callback time to arrive, so
            // single() below proves there is only one report.
            awaitMain { callback.successes.firstOrNull() }
            Thread.sleep(300)
            assertEquals(R.id.nav_podcast, callback.successes.single()!!.id)
            assertEquals(2, server.requestCount)
            val stored = RssFeedPodcastManager(app).getPodcasts()
            // The set collapses the repeated Puffins title, so this checks which titles exist, not
            // how many episodes were stored.
            assertEquals(setOf("Puffins", "Northern lights", "Whales"), stored.values.map { it.title }.toSet())
            assertEquals("http://localhost:8765/podcasts/cover.jpg", stored.getValue("http://localhost:8765/podcasts/aurora.mp3").image_url)
        }
    }

    @Test
    fun aFailedFeedStillLetsInitFinishOnceAndNoFeedMeansFailure() {
        startBackend(feed).use { server ->
            server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
            val callback = RecordingCallback()
            Podcast().init(app, callback)
            awaitMain { callback.successes.firstOrNull() }
            Thread.sleep(300)
            assertEquals(1 to 0, callback.successes.size to callback.failures.size)
        }
        startBackend().use { server ->
            repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
            val callback = RecordingCallback()
            Podcast().init(app, callback)
            awaitMain { callback.failures.takeIf { it.isNotEmpty() } }
            Thread.sleep(300)
            assertEquals(0 to 1, callback.successes.size to callback.failures.size)
        }
    }

    /**
     * Each call to nextStartedService pops one intent, so started intents without an ACTION extra
     * are passed over until a command arrives.
     */
    private fun nextCommand(): Intent = awaitMain { shadowOf(app).nextStartedService?.takeIf { it.hasExtra("ACTION") } }

    @Test
    fun listOpensTheEpisodeThatIsDownloadedPlayedSeekedAndStopped() {
        val activity = startMainActivity().get() // before the backend, whose answers the dashboard's calls would take
        // Both feed fetches come first and the episode's audio comes third, as the List(3) below
        // relies on.
        startBackend(feed, feed, "ID3-audio").use { server ->
            activity.switchContent(de.brarifen.android.base.R.id.contentMain, PodcastFragment(), false)
            compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText("Northern lights").fetchSemanticsNodes().isNotEmpty() }
            // newest first, one per title
            val puffins = compose.onAllNodesWithText("Puffins").fetchSemanticsNodes().single()
            // Only one Puffins row exists, and it lies below Northern lights, which shows the
            // newest-first order.
            assertTrue(compose.onAllNodesWithText("Northern lights").fetchSemanticsNodes().single().boundsInRoot.top < puffins.boundsInRoot.top)

            compose.onNodeWithText("Puffins").performClick()
            compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText("About Puffins").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("Play").performClick()
            val play = nextCommand()
            assertEquals("de.brarifen.action.PLAY", play.getStringExtra("ACTION"))
            val episode = File(play.getStringExtra("PATH")!!)
            assertEquals("ID3-audio", episode.readText())
            // The third request is the audio download, and the saved file keeps the name from the
            // end of the enclosure URL.
            assertEquals("/podcasts/${episode.name}", List(3) { server.takeRequest().path }.last())

            // current is 65,000 ms, which is 65 s and shows as 00:01:05; duration is 120,000 ms,
            // which shows as 00:02:00.
            app.sendBroadcast(Intent("MEDIA_PLAYBACK_PROGRESS").putExtra("progress", 54f).putExtra("current", 65_000f).putExtra("duration", 120_000f))
            compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText("00:01:05").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("00:02:00").assertExists()

            compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
                .performSemanticsAction(SemanticsActions.SetProgress) { it(25f) }
            val seek = nextCommand()
            assertEquals("de.brarifen.action.SEEK" to 25, seek.getStringExtra("ACTION") to seek.getIntExtra("POSITION", -1))
            compose.onNodeWithContentDescription("replay -10 sec").performClick()
            assertEquals("de.brarifen.action.SEEKMINUSTEN", nextCommand().getStringExtra("ACTION"))
            compose.onNodeWithContentDescription("Stop").performClick()
            assertEquals("de.brarifen.action.STOP", nextCommand().getStringExtra("ACTION"))
            // After stop, the control shows Play again.
            compose.onNodeWithContentDescription("Play").assertExists()
        }
    }
}
