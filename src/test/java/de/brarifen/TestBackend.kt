/*
 * Binds a MockWebServer to the port of the app's configured backend URL. It also drives
 * Robolectric's paused main looper until a condition yields a value. WAIT_LIMIT_MS bounds both the
 * retries for a busy port and every wait.
 */
package de.brarifen

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import de.brarifen.android.base.R
import java.net.URI
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf

/** How long a wait lets the app take before the test fails: a bound for a slow or loaded machine, never a pause. */
const val WAIT_LIMIT_MS = 120_000L

/** The backend URL of the settings, as the app reads it. */
fun backendUrl(): String = ApplicationProvider.getApplicationContext<Context>().getString(R.string.backend_base_url)

/** A MockWebServer listening where `backend_base_url` points, answering with the given bodies in turn. */
fun startBackend(vararg bodies: String): MockWebServer {
    // Other checkouts' test runs on this machine may hold the port for a moment: wait for it.
    val end = System.currentTimeMillis() + WAIT_LIMIT_MS
    while (true) {
        val server = MockWebServer()
        // Each new server gets the bodies queued in the given order before it starts listening.
        bodies.forEach { server.enqueue(MockResponse().setBody(it)) }
        try {
            server.start(URI(backendUrl()).port)
            return server
        } catch (e: java.net.BindException) {
            // Once the limit has passed, the bind error is rethrown; until then the start is
            // retried every 200 ms.
            if (System.currentTimeMillis() > end) throw e
            Thread.sleep(200)
        }
    }
}

/** Runs the main looper, its clock and so Compose's frames, until [value] gives a result (callbacks of the app arrive there). */
fun <T> awaitMain(timeoutMs: Long = WAIT_LIMIT_MS, value: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Advances the paused main looper's clock by 20 ms and runs the tasks that fall due, so
        // delayed posts and frame callbacks fire. The short sleep then gives background threads
        // time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        value()?.let { return it }
        Thread.sleep(10)
    }
    // This is reached only when value stayed null for the whole timeout.
    throw AssertionError("timed out")
}
