/*
 * Robolectric tests of the blog module. A MockWebServer on the backend URL's port answers the
 * posts, pages and categories from a fixed route table. The module's init downloads them into
 * Room, and the tests read them back through the Room managers or through the blog screen in the
 * main activity. Each test starts from empty tables. Tear-down shuts the server and destroys the
 * activity. A test must call initModule before openBlogScreen when the screen should show data;
 * the last test skips it to see the empty-state text.
 */
package de.brarifen.android.blogposts

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.fragments.WebViewFragment
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.blogposts.database.AppDatabase
import de.brarifen.android.blogposts.fragments.BlogFragment
import de.brarifen.android.blogposts.managers.RoomCategoryManager
import de.brarifen.android.blogposts.managers.RoomPostManager
import de.brarifen.android.blogposts.model.Category
import de.brarifen.android.blogposts.model.Post
import de.brarifen.app.activities.MainActivity
import de.brarifen.awaitValue
import de.brarifen.backendUrl
import de.brarifen.screenTexts
import de.brarifen.startMainActivity
import de.brarifen.waitForText
import java.net.URI
import kotlin.concurrent.thread
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class BlogpostsTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private var server: MockWebServer? = null

    /**
     * Keys must equal request.path exactly. Posts 1 and 2 share category 5 and coordinates but
     * differ in lang, post 3 is in category 6, and post 4 has no categories and no link.
     * Categories 6 (count 0) and 7 (lang de) are the ones the screen test expects to stay hidden.
     * Post 1's excerpt carries markup and an entity, which the screen must show as plain "Where to
     * see & hear puffins".
     */
    private val routes = mapOf(
        "/api/blog/posts" to """[
            {"id":1,"title":{"rendered":"Puffin watching"},"excerpt":{"rendered":"<p>Where to see &amp; hear puffins</p>"},
             "link":"http://localhost:8765/blog/puffins","date":"2024-05-01T10:00:00","geo":"63.40,-20.27","lang":"en","categories":[5]},
            {"id":2,"title":{"rendered":"Papageitaucher"},"excerpt":{"rendered":"Lunde"},"date":"2024-05-02T10:00:00","geo":"63.40,-20.27","lang":"de","categories":[5]},
            {"id":3,"title":{"rendered":"Hot springs"},"excerpt":{"rendered":"Bathing"},"date":"2024-05-03T10:00:00","geo":"64.0,-21.0","lang":"en","categories":[6]},
            {"id":4,"title":{"rendered":"News"},"excerpt":{"rendered":"Without a category"},"date":"2024-05-04T10:00:00","geo":"64.1,-21.9","lang":"en"}]""",
        "/api/blog/pages" to "[]",
        "/api/blog/categories" to """[{"id":5,"count":2,"name":"Wildlife","description":"Birds","lang":"en"},
            {"id":6,"count":0,"name":"Empty","lang":"en"},{"id":7,"count":1,"name":"Tierwelt","lang":"de"}]""")

    /**
     * Room refuses clearAllTables on the main thread, which is where Robolectric runs tests, so it
     * runs on a worker thread; join makes the test wait until the tables are empty.
     */
    @Before fun emptyDatabase() = thread { AppDatabase.getInstance(app).clearAllTables() }.join()

    /**
     * Kept so that stop can destroy the activity; it stays null in tests that never open the
     * screen.
     */
    private var screen: ActivityController<MainActivity>? = null

    /** The blog screen in the app's activity; the activity ends with the test, so its observers of the database go with it. */
    private fun openBlogScreen() = startMainActivity().also { screen = it }.get()
        .also { it.switchContent(R.id.contentMain, BlogFragment(), false) }

    @After fun stop() {
        server?.shutdown()
        screen?.destroy()
    }

    /** Starts the backend with the blog's posts, pages and categories, runs the module's init and returns its drawer entry. */
    private fun initModule(): NavigationItem {
        // Listens on the port of backendUrl() so the module's requests reach this server.
        server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                // getValue throws for any path not in routes, so an unexpected request fails
                // inside the dispatcher instead of getting an empty body.
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody(routes.getValue(request.path!!))
            }
            start(URI(backendUrl()).port)
        }
        // Only onSuccess sets item, so a failing init leaves it null and item!! throws below.
        var item: NavigationItem? = null
        Blogposts(true, true).init(app, object : BaseModule.Callback {
            override fun onSuccess(navigationItem: NavigationItem?) { item = navigationItem }
            override fun onFailure(navigationItem: NavigationItem?) {}
        })
        // The downloads are stored asynchronously, so the helper waits until Room holds all 3
        // categories and 4 posts before it returns.
        RoomCategoryManager(app).getCount(null).awaitValue { it == 3 }
        RoomPostManager(app).getCount(null).awaitValue { it == 4 }
        return item!!
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> LiveData<*>.items() = (this as LiveData<List<T>>).awaitValue { it.isNotEmpty() }

    @Test
    fun initDownloadsPostsAndCategoriesIntoRoomAndReportsTheDrawerEntry() {
        val item = initModule()
        assertEquals(120, item.order)
        assertEquals(BlogFragment::class.java, item.fragment)
        // Three takeRequest calls collect the three paths; comparing them as a set ignores the
        // order in which init fetched them.
        assertEquals(setOf("/api/blog/posts", "/api/blog/pages", "/api/blog/categories"), List(3) { server!!.takeRequest().path }.toSet())
        val news = RoomPostManager(app).getAllLiveData(null).items<Post>().single { it.id == 4L }
        // Post 4 has no "categories" field in its JSON, so it is stored with null categories, and
        // its description comes from excerpt.rendered.
        assertNull(news.categories)
        assertEquals("Without a category", news.description)
    }

    @Test
    fun roomManagersServePostsAndCategoriesByIdAndCount() {
        initModule()
        val posts = RoomPostManager(app)
        // Fetching by an id array gives no promised order, so the titles are sorted before the
        // comparison.
        assertEquals(listOf("Hot springs", "Puffin watching"), posts.getLiveData(longArrayOf(1, 3), null).items<Post>().map { it.name }.sorted())
        // The stored url comes from the post's "link" field.
        assertEquals("http://localhost:8765/blog/puffins", posts.getLiveData(1, null).items<Post>().single().url)
        // Category 7 is German, yet it is still served when asked for by its id.
        assertEquals("Tierwelt", RoomCategoryManager(app).getLiveData(7, null).items<Category>().single().name)
    }

    @Test
    fun blogScreenListsTheCategoriesInTheDevicesLanguageAndOpensAPostsPage() {
        initModule()
        val activity = openBlogScreen()
        compose.waitForText("Wildlife")
        val texts = screenTexts(activity)
        // "(2)" is the post count that the category JSON gives for Wildlife.
        assertTrue("(2)" in texts)
        assertFalse("Empty" in texts || "Tierwelt" in texts)

        compose.onNodeWithText("Wildlife").performClick()
        compose.waitForText("Puffin watching")
        val posts = screenTexts(activity).map { it.trim() }
        assertTrue("Where to see & hear puffins" in posts)
        // The regex accepts a leading symbol and then any distance from 180.0 to 189.9 km, with
        // either a dot or a comma as the decimal separator, so the check holds across locales.
        assertTrue(posts.any { it.matches(Regex("\uD83D\uDCCD 18[0-9][.,][0-9] km")) })
        // Papageitaucher is German, Hot springs is in category 6 and News has no category, so none
        // of them belongs in Wildlife's English list.
        assertFalse("Papageitaucher" in posts || "Hot springs" in posts || "News" in posts)

        compose.onNodeWithText("Puffin watching").performClick()
        // Tapping a post replaces the content with a WebViewFragment whose "URL" argument is the
        // post's link.
        val page = activity.mCurrentFragment as WebViewFragment
        assertEquals("http://localhost:8765/blog/puffins", page.requireArguments().getString("URL"))
    }

    @Test
    fun goingAwayFromTheBlogScreenAndBackLeavesNoObserverOfItsOldViewBehind() {
        initModule()
        val activity = openBlogScreen()
        compose.waitForText("Wildlife")
        // Counts the activity's lifecycle observers once the screen is shown, as the baseline.
        val observers = (activity.lifecycle as LifecycleRegistry).observerCount

        // Adding the plain Fragment to the back stack lets the pop below bring the blog screen
        // back; executePendingTransactions commits the replace first, so the pop has something to
        // undo.
        activity.switchContent(R.id.contentMain, Fragment(), true)
        activity.supportFragmentManager.executePendingTransactions()
        activity.supportFragmentManager.popBackStackImmediate() // the blog screen makes its view anew
        compose.waitForText("Wildlife")
        // An equal count shows that the recreated view did not leave the old view's observers
        // registered on the activity's lifecycle.
        assertEquals(observers, (activity.lifecycle as LifecycleRegistry).observerCount)
    }

    @Test
    fun blogScreenExplainsWhileNoCategoriesAreThere() {
        // Without initModule the emptied tables hold no categories.
        val activity = openBlogScreen()
        compose.waitForText("The blog content is being downloaded. Please come back in a moment.")
    }
}
