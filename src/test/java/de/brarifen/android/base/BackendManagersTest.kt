/*
 * Runs the base backend managers against a MockWebServer on the configured backend port. It covers
 * fetching items and suggestions, and how HTTP errors and malformed JSON reach the failure
 * callback. It also covers when the ad manager asks for an ad, how it remembers shown ones, and
 * redeeming a voucher. Every call answers asynchronously, so each callback stores its result and
 * awaitMain drives the main looper until the result is set.
 */
package de.brarifen.android.base

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.reflect.TypeToken
import de.brarifen.awaitMain
import de.brarifen.backendUrl
import de.brarifen.android.base.managers.AdManager
import de.brarifen.android.base.managers.BackendManager
import de.brarifen.android.base.managers.VoucherManager
import de.brarifen.android.base.model.Ad
import de.brarifen.android.base.model.Item
import de.brarifen.android.base.model.Voucher
import de.brarifen.startBackend
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A plain Application replaces the app's own, so none of the app's start-up runs around these
 * calls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackendManagersTest {

    @Test
    fun itemsAndSuggestionsComeFromTheBackend() {
        // Bodies are served in request order: the items go to the first call and the suggestions
        // to the second.
        val server = startBackend(
            """[{"id":3,"name":{"en":"Blue Lagoon"},"type":"dashboard:discover:featured","latitude":63.88,"longitude":-22.45}]""",
            """{"suggestions":{"Place":[]}}"""
        )
        server.use {
            var items: List<Item>? = null
            // The TypeToken carries the generic list type to the parser.
            BackendManager(backendUrl()).getItems<List<Item>>(object : TypeToken<List<Item>>() {}.type, { items = it }, { throw it })
            val got = awaitMain { items }
            assertEquals("Blue Lagoon", got[0].getName())
            // The item is sent without a slug, so it is derived from the name: "Blue Lagoon"
            // becomes "blue-lagoon".
            assertEquals("blue-lagoon", got[0].getSlug())
            assertEquals("/api/items", server.takeRequest().path)

            var suggestions: Map<String, Any>? = null
            BackendManager(backendUrl()).getSuggestions<Map<String, Any>>(64.1f, -21.9f,
                object : TypeToken<Map<String, Any>>() {}.type, { suggestions = it }, { throw it })
            assertTrue(awaitMain { suggestions }.containsKey("suggestions"))
            // The coordinates are written into the path as the floats print, here 64.1 and -21.9.
            assertEquals("/api/suggestions/coordinates/64.1,-21.9", server.takeRequest().path)
        }
    }

    @Test
    fun failedCallOrMalformedAnswerReachesOnFailure() {
        // The first request gets a 500 answer; the second, queued further down, gets a truncated
        // JSON array.
        startBackend().use { server ->
            server.enqueue(okhttp3.mockwebserver.MockResponse().setResponseCode(500))
            var error: IOException? = null
            BackendManager(backendUrl()).getItems<List<Item>>(object : TypeToken<List<Item>>() {}.type, { }, { error = it })
            // An HTTP error arrives as an IOException whose message includes the status code.
            assertTrue(awaitMain { error }.message!!.contains("500"))

            server.enqueue(okhttp3.mockwebserver.MockResponse().setBody("[{"))
            // error is cleared so the next wait needs the second failure.
            error = null
            BackendManager(backendUrl()).getItems<List<Item>>(object : TypeToken<List<Item>>() {}.type, { }, { error = it })
            // A parse failure also arrives as an IOException, with the Gson exception as its
            // cause.
            assertTrue(awaitMain { error }.cause is com.google.gson.JsonParseException)
        }
    }

    @Test
    fun adsAreAskedForOnlyAfterTheFirstRun() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        startBackend("""{"id":7,"date":"2026-12-14","showToPremium":false,"url":"http://localhost/ad"}""").use { server ->
            var ad: Ad? = null
            // The first AdManager built on this context counts as the first run, so it sends no
            // request.
            AdManager(backendUrl(), context).checkForActiveAd("user1", { ad = it }, { throw it })
            // A missing request cannot be awaited, so a short pause gives one time to arrive
            // before the count.
            Thread.sleep(200)
            assertEquals(0, server.requestCount)

            // A second manager on the same context is past the first run, so it asks the backend.
            val manager = AdManager(backendUrl(), context)
            manager.checkForActiveAd("user1", { ad = it }, { throw it })
            assertEquals(7, awaitMain { ad }.id)
            // The user id is part of the request path.
            assertEquals("/api/ads/today/user1", server.takeRequest().path)

            // Shown ads are remembered per id. An ad is unseen before userSawAd and seen after,
            // even by a new manager, so the record outlives the instance.
            assertTrue(!manager.wasAdDisplayedBefore(7))
            manager.userSawAd(7)
            assertTrue(AdManager(backendUrl(), context).wasAdDisplayedBefore(7))
        }
    }

    @Test
    fun voucherIsRedeemed() {
        startBackend("""{"code":"SPRING","user":"user1","products":["hoppipolla"]}""").use { server ->
            var voucher: Voucher? = null
            VoucherManager(backendUrl()).redeemVoucherInBackend("SPRING", "user1", { voucher = it }, { throw it })
            // The answer lists the products that the voucher unlocks.
            assertEquals(listOf("hoppipolla"), awaitMain { voucher }.products)
            val request = server.takeRequest()
            assertEquals("/api/vouchers/redeem", request.path)
            // The request body is JSON with the code under voucher_code followed by the user, in
            // exactly this order.
            assertEquals("""{"voucher_code":"SPRING","user":"user1"}""", request.body.readUtf8())
        }
    }
}
