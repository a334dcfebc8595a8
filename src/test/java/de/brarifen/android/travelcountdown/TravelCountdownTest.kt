/*
 * Robolectric tests of the travel countdown module. They cover its init, which fetches to-do items
 * from a mock backend and posts a notification for the first open one, and the limit on how often
 * those notifications come. They also cover the dashboard's calls for experiences and blog posts
 * and the date rules of to-do items and travel plans. Shared preferences named TRAVELCOUNTDOWN
 * hold the trip date and the time of the last notification in milliseconds, and tests set them
 * before a call. Blog posts and hotels are written straight into their Room databases before the
 * code that reads them runs.
 */
package de.brarifen.android.travelcountdown

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import de.brarifen.android.base.model.Payload
import de.brarifen.android.blogposts.model.Post
import de.brarifen.android.hotels_booking.database.AppDatabase
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.travelcountdown.api.BackendManager
import de.brarifen.android.travelcountdown.fragments.TravelPlannerFragment
import de.brarifen.android.travelcountdown.model.TravelCountdownTodoItem
import de.brarifen.android.travelcountdown.model.TravelPlan
import de.brarifen.app.App
import de.brarifen.app.activities.MainActivity
import de.brarifen.awaitMain
import de.brarifen.backendUrl
import de.brarifen.initModule
import de.brarifen.startBackend
import de.brarifen.startMainActivity
import kotlin.concurrent.thread
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Milliseconds in a day: 24 × 60 × 60 × 1000.
 */
const val DAY = 86_400_000L

/** Hotels in the hotels' Room database, as their module's init stores them. */
fun storeHotels(context: Context, json: String) {
    val db = Room.databaseBuilder(context, AppDatabase::class.java, "hotels_booking").build()
    // Room refuses database work on the main thread by default, so the insert runs on a worker
    // thread, and join() waits for it before the database is closed.
    thread { db.bookingHotelDao().insertAll(Gson().fromJson(json, Array<BookingHotel>::class.java).toList()) }.join()
    db.close()
}

/** Blog posts in the blog's Room database (emptied first), as its module's init stores them. */
fun storePosts(context: Context, json: String) = thread {
    // The blog's shared instance stays open because the code under test reads from it;
    // clearAllTables also has to run off the main thread.
    val db = de.brarifen.android.blogposts.database.AppDatabase.getInstance(context)
    db.clearAllTables()
    db.postDao().insertAll(Gson().fromJson(json, Array<Post>::class.java).toList())
}.join()

@RunWith(RobolectricTestRunner::class)
class TravelCountdownTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val prefs = app.getSharedPreferences("TRAVELCOUNTDOWN", Context.MODE_PRIVATE)
    private var server: MockWebServer? = null

    @After fun stopBackend() { server?.shutdown() }

    // Keeps the server so that stopBackend can shut it down after the test.
    private fun backend(vararg bodies: String) = startBackend(*bodies).also { server = it }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    // takeIf { it } turns a miss into null, so the wait goes on until the tagged log holds exactly
    // this message.
    private fun logged(message: String) = awaitMain { ShadowLog.getLogsForTag("MonaLisaApp").any { it.msg == message }.takeIf { it } }

    // JSON of one to-do item that stays open until the given number of days before the trip: 5
    // gives a showBeforeEta of 432,000,000.
    private fun item(days: Long, title: String) =
        """{"showBeforeEta":${days * DAY},"title_de":"$title","message_de":"$title!","title_en":"$title (en)","message_en":"-"}"""

    @Test
    fun initNotifiesTheFirstOpenToDoItemAndReportsThePlannerInTheDrawer() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The trip is 10 days away. The 20-day item closed 10 days ago, so Packen (5 days) is the
        // first open item, and Einchecken comes after it although it is open too.
        prefs.edit().putLong("TRAVELDATE", System.currentTimeMillis() + 10 * DAY).apply()
        backend("[" + item(20, "Flüge buchen") + "," + item(5, "Packen") + "," + item(1, "Einchecken") + "]")

        val (result, drawerEntry) = initModule(TravelCountdown(), app)
        assertEquals("success", result)
        assertEquals(listOf(R.id.nav_travelcountdown, 130, R.string.travel_countdown), listOf(drawerEntry!!.id, drawerEntry.order, drawerEntry.title))
        assertEquals(TravelPlannerFragment::class.java, drawerEntry.fragment)
        // takeRequest returns the first request the server received, which is the fetch of the
        // to-do items.
        assertEquals("/api/travelcountdowntodoitems", server!!.takeRequest().path)

        val notification = awaitMain { notifications().singleOrNull() }
        assertEquals("Travel planner: Packen", notification.extras.getString("android.title"))
        // The last intent saved by the notification's PendingIntent is what a tap would start.
        val tap = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        val payload = Gson().fromJson(tap.getStringExtra("payload"), Payload::class.java)
        assertEquals(listOf("OPEN_SCREEN", "TRAVELCOUNTDOWN", "Packen", "Packen!"), listOf(payload.type, payload.screen, payload.title, payload.text))
        assertTrue(prefs.getLong("LAST_NOTIFICATION", -1) > 0)

        // Dismissing goes through the delete intent to the broadcast receiver, which logs the
        // title and the text joined by two colons.
        notification.deleteIntent.send()
        logged("NotificationBroadcastReceiver: Notification dismissed: Packen::Packen!")
    }

    @Test
    fun withoutATravelDateNothingIsFetchedAndANotificationComesAtMostEveryTwoDays() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        backend("[" + item(5, "Packen") + "]", "[" + item(5, "Packen") + "]")
        // No TRAVELDATE is set yet, so the call ends before any request is made.
        Notifier(app).fetchItemsAndNotify()
        assertEquals(0, server!!.requestCount)

        // The last notification was one day ago, under the two-day minimum, so the next call only
        // logs and posts nothing.
        prefs.edit().putLong("TRAVELDATE", System.currentTimeMillis() + 10 * DAY)
            .putLong("LAST_NOTIFICATION", System.currentTimeMillis() - DAY).apply()
        Notifier(app).fetchItemsAndNotify()
        logged("Waiting at least 2 days between notifications")
        assertTrue(notifications().isEmpty())

        // Three days after the last notification, a new one follows.
        prefs.edit().putLong("LAST_NOTIFICATION", System.currentTimeMillis() - 3 * DAY).apply()
        Notifier(app).fetchItemsAndNotify()
        awaitMain { notifications().singleOrNull() }
    }

    @Test
    fun theDashboardGetsTheExperiencesOrAFailureWhenThereAreNone() {
        // Three answers in turn: one experience, an empty list, and then the 500 queued below.
        backend("""[{"id":3,"name":{"en":"Whale watching"},"description":{"en":"Boat trip"},"provider":"Elding","url":"http://localhost:8765/whales","latitude":64.15,"longitude":-21.94}]""", "[]")
        server!!.enqueue(MockResponse().setResponseCode(500))
        val results = mutableListOf<String>()
        repeat(3) {
            BackendManager(backendUrl()).getExperiencesFromBackend({ list -> results.add(list.single().getName()) }, { results.add(it.message!!) })
            // Each round waits for its own result, so the three results stay in the order of the
            // answers.
            awaitMain<Int> { results.size.takeIf { n -> n == it + 1 } }
        }
        assertEquals("Whale watching", results[0])
        assertEquals("No experiences found", results[1])
        // An HTTP error reaches the failure callback with a message that starts with Unexpected
        // code.
        assertTrue(results[2].startsWith("Unexpected code"))
    }

    @Test
    fun theDashboardGetsTheBlogpostsOfItsLanguageOldestFirstOrAFailureWhenThereAreNone() {
        val activity = startMainActivity().get()
        val results = mutableListOf<Any>()
        storePosts(app, "[]")
        // An empty table leads to the failure callback, not to an empty list.
        BackendManager(backendUrl()).getBlogpostsFromDB(activity, "de", { results.add(it) }, { results.add(it.message!!) })
        assertEquals("No blogposts found", awaitMain { results.singleOrNull() })

        // Two German posts and one English post: only Alt (2 May) and Neu (3 May) pass, oldest
        // first, although Neu is listed first here.
        storePosts(app, """[{"id":1,"title":{"rendered":"Neu"},"excerpt":{"rendered":"x"},"date":"2024-05-03T10:00:00","geo":"64.1,-21.9","lang":"de"},
            {"id":2,"title":{"rendered":"English"},"excerpt":{"rendered":"x"},"date":"2024-05-01T10:00:00","geo":"64.1,-21.9","lang":"en"},
            {"id":3,"title":{"rendered":"Alt"},"excerpt":{"rendered":"x"},"date":"2024-05-02T10:00:00","geo":"64.1,-21.9","lang":"de"}]""")
        results.clear()
        BackendManager(backendUrl()).getBlogpostsFromDB(activity, "de", { results.add(it) }, { results.add(it.message!!) })
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("Alt", "Neu"), (awaitMain { results.lastOrNull() as? List<Post> }).map { it.name })
    }

    @Test
    fun aToDoItemIsOpenUntilItsTimeBeforeTheTripAndThePlanDatesKeepTheirOrder() {
        // An item is open while the trip date minus 5 days still lies ahead, or when no trip date
        // (0) is set. A trip 6 days off leaves one day; a trip 4 days off or already past does
        // not.
        val item = TravelCountdownTodoItem(showBeforeEta = 5 * DAY)
        assertTrue(item.stillOpen(0))
        assertTrue(item.stillOpen(System.currentTimeMillis() + 6 * DAY))
        assertFalse(item.stillOpen(System.currentTimeMillis() + 4 * DAY))
        assertFalse(item.stillOpen(System.currentTimeMillis() - DAY))

        // Start dates that are no date at all, such as NEW or N/A, give 0.
        assertEquals(listOf(0L, 0L, 0L, 0L), listOf("NEW", "N/A", "", "someday").map { TravelPlan(startDate = it).startDateUnix() })
        // The date is read day first: 01-02-2024 is 1 February 2024, 00:00 UTC.
        assertEquals(1706745600000L, TravelPlan(startDate = "01-02-2024").startDateUnix())

        val plan = TravelPlan(startDate = "10-06-2030", endDate = "20-06-2030")
        // An end date is valid from the start date on, the start day included.
        assertEquals(listOf(false, true, true), listOf("09-06-2030", "10-06-2030", "01-07-2030").map { plan.isEndDateValid(it) })
        // Both the first and the last day count as within the trip.
        assertEquals(listOf(false, true, true, false), listOf("09-06-2030", "10-06-2030", "20-06-2030", "21-06-2030").map { plan.dateWithinTravelPlans(it) })
        // With no end date, a date long after the start still counts; with N/A, not even a date
        // inside the former range does.
        assertTrue(plan.copy(endDate = "").dateWithinTravelPlans("01-01-2031"))
        assertFalse(plan.copy(endDate = "N/A").dateWithinTravelPlans("11-06-2030"))
    }
}
