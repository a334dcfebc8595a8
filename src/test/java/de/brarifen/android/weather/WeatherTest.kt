/*
 * Robolectric tests of the weather module. One MockWebServer serves both the backend's region list
 * and the forecast API. The forecast it returns is named "Akureyri" only when the request asks for
 * latitude 65.68, so the name on screen shows which coordinates were fetched. The tests cover the
 * drawer entry, the weather screen and its region picker, a long press on the picker's map, the
 * dashboard card, a parse failure reaching the error callback, and day labels under distant time
 * zones.
 */
package de.brarifen.android.weather

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import de.brarifen.ShadowMaps
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.weather.api.BackendManager
import de.brarifen.android.weather.fragments.WeatherFragment
import de.brarifen.android.weather.model.WeatherForecastItem
import de.brarifen.awaitMain
import de.brarifen.backendUrl
import de.brarifen.reportedNavigationItem
import de.brarifen.screenTexts
import de.brarifen.shownMap
import de.brarifen.startBackend
import de.brarifen.startMainActivity
import java.io.IOException
import java.net.URI
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.TextStyle
import java.util.Locale
import java.util.TimeZone
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMaps::class])
class WeatherTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Fixed once per test instance and shared by the forecast JSON and the day-label test, so
     * "today", "now" and "tomorrow" all refer to the same moment.
     */
    private val now = Instant.now().epochSecond

    /** An OpenWeatherMap forecast for [city]: a slot in a minute (11.6 °C, 8.2 to 14.4) and one a day later. */
    private fun forecast(city: String) = """{"city":{"name":"$city","sunrise":${LocalDate.now().atTime(5, 12).atZone(ZoneId.systemDefault()).toEpochSecond()},"sunset":${now + 3600}},
        "list":[{"dt":${now + 60},"main":{"temp":11.6,"temp_min":8.2,"temp_max":14.4},"weather":[{"main":"Rain","icon":"10d"}],"wind":{"speed":3.1},"dt_txt":"x"},
                {"dt":${now + 86_400},"main":{"temp":5.0,"temp_min":4.0,"temp_max":6.0},"weather":[{"main":"Clear","icon":"01d"}],"dt_txt":"y"}]}"""

    /** The backend and the forecast API on the settings' port: a forecast named after the latitude asked for, and one region. */
    private fun startServers(): MockWebServer = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                return when {
                    path == "/api/regions" -> MockResponse().setBody("""[{"name":"Akureyri","latitude":65.68,"longitude":-18.09,"radius":30}]""")
                    // Every position other than the region's gets "Highlands", including the one
                    // the screen first shows.
                    path.startsWith("/openweathermap/forecast?") -> MockResponse().setBody(forecast(if ("lat=65.68" in path) "Akureyri" else "Highlands"))
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        start(URI(backendUrl()).port)
    }

    private fun showText(text: String) =
        compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun initReportsTheDrawerEntry() {
        val item = reportedNavigationItem(Weather())!!
        assertEquals(R.id.nav_weather, item.id)
        assertEquals(WeatherFragment::class.java, item.fragment)
    }

    @Test
    fun screenShowsTheForecastAndPickingARegionRefetches() {
        startServers().use { server ->
            val activity = startMainActivity().get()
            activity.switchContent(R.id.contentMain, WeatherFragment(), false)
            showText("Highlands")
            val texts = screenTexts(activity)
            // 11.6 rounds to 12°C and 8.2 to 14.4 shows as "8°C - 14°C"; the slot a day later
            // gives "Tomorrow" and 5°C, and the sunrise at 05:12 local time is shown as "05:12".
            // On failure the message lists every text on screen.
            assertTrue(texts.toString(), texts.containsAll(listOf("12°C", "8°C - 14°C", "Today", "Now", "Tomorrow", "5°C", "05:12")))

            // Tapping the place name opens the region picker.
            compose.onNodeWithText("Highlands").performClick()
            showText("Akureyri")
            compose.onNodeWithText("Akureyri").performClick()
            showText("Akureyri")
            // Drains every recorded request and checks that one of them asked for the region's
            // coordinates.
            assertTrue(List(server.requestCount) { server.takeRequest().path!! }.any { "lat=65.68&lon=-18.09" in it })
        }
    }

    @Test
    fun aLongPressOnThePickersMapFetchesTheForecastThere() {
        startServers().use {
            startMainActivity().get().switchContent(R.id.contentMain, WeatherFragment(), false)
            showText("Highlands")
            compose.onNodeWithText("Highlands").performClick()
            compose.shownMap().longClick(LatLng(65.68, -18.09))
            // The current forecast's temperature shows again once the picker has closed.
            showText("12°C") // the picker closed
            showText("Akureyri")
        }
    }

    @Test
    fun dashboardCardShowsTheForecastAndOpensTheWeatherScreen() {
        startServers().use {
            val activity = startMainActivity().get()
            compose.onNodeWithText("In Country").performClick()
            showText("Highlands")
            assertTrue(screenTexts(activity).containsAll(listOf("Today", "12°C")))
            compose.onNodeWithText("Highlands").performClick()
            // Polls until the content container holds a WeatherFragment.
            awaitMain { activity.supportFragmentManager.findFragmentById(R.id.contentMain) as? WeatherFragment }
        }
    }

    @Test
    fun anEmptyForecastReachesOnFailure() {
        startBackend("").use {
            var error: IOException? = null
            BackendManager(ApplicationProvider.getApplicationContext<Context>().getString(R.string.open_weather_map_api_url), backendUrl())
                .getLocationForecast(64.1f, -21.9f, { }, { error = it })
            assertTrue(awaitMain { error }.message!!.startsWith("Unable to parse JSON"))
        }
    }

    @Test
    fun dayLabelsFollowTheDeviceTimeZone() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val zone = TimeZone.getDefault()
        try {
            // Between them, these zones are a calendar day off UTC at any hour.
            for (id in listOf("Etc/GMT-14", "Etc/GMT+12")) {
                // The default time zone is JVM-wide, so the finally block restores it for the
                // other tests. Etc/GMT-14 is UTC+14 and Etc/GMT+12 is UTC−12.
                TimeZone.setDefault(TimeZone.getTimeZone(id))
                fun item(at: Long) = WeatherForecastItem().apply { dt = at.toString() }
                assertEquals(id, R.string.today, item(now).dayInWords())
                // The slot at now counts as "Today" and "NOW", and the one 86400 s later as
                // "Tomorrow".
                assertEquals(id, "NOW", item(now).timeInWords())
                assertEquals(id, R.string.tomorrow, item(now + 86_400).dayInWords())
                val later = ZonedDateTime.now().plusDays(3)
                // Three days ahead, the label is the English name of the weekday in the current
                // default zone.
                assertEquals(id, later.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                    context.getString(item(later.toEpochSecond()).dayInWords()))
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
