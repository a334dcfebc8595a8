/*
 * Serves one driver ride and one passenger ride from a MockWebServer and runs the Carpooling
 * module's init. It then opens the fragment class named by the drawer entry and checks how the
 * rides are titled, ordered and described.
 */
package de.brarifen.android.carpooling

import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.awaitMain
import de.brarifen.backendUrl
import de.brarifen.screenTexts
import de.brarifen.startMainActivity
import java.net.URI
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CarpoolingTest {

    @Test
    fun driversAndPassengersAreListedByDate() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Each list has its own path, and any other path gets a 404.
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/rides/samferda-drivers" -> MockResponse().setBody("""{"results":[{"link":"http://localhost/1","from":"Reykjavík","to":"Akureyri","date":"2030-05-02","time":"10:00"}]}""")
                "/rides/samferda-passengers" -> MockResponse().setBody("""{"results":[{"link":"","from":"Vík","to":"Höfn","date":"2030-05-01","time":"08:00"}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start(URI(backendUrl()).port)
        // use closes the server even when an assertion fails.
        server.use {
            var item: NavigationItem? = null
            Carpooling().init(ApplicationProvider.getApplicationContext(), object : BaseModule.Callback {
                override fun onSuccess(navigationItem: NavigationItem?) { item = navigationItem }
                override fun onFailure(navigationItem: NavigationItem?) {}
            })
            val activity = startMainActivity().get()
            // The entry holds only a fragment class, so an instance is created through its
            // no-argument constructor.
            activity.switchContent(R.id.contentMain, item!!.fragment!!.getDeclaredConstructor().newInstance() as Fragment, false)
            // Waits until both rides are on screen as titles of the form from --> to.
            val titles = awaitMain { screenTexts(activity).filter { "-->" in it }.takeIf { it.size == 2 } }
            // The passenger ride is dated a day before the driver ride and comes first, so the two
            // lists are merged and sorted by date.
            assertEquals(listOf("Vík --> Höfn", "Reykjavík --> Akureyri"), titles)
            // A passenger ride is described as a request for a ride, with the date written as
            // day.month.year.
            assertEquals(true, "Looking for a ride from Vík to Höfn on 01.05.2030 at 08:00." in screenTexts(activity))
        }
    }
}
