/*
 * Starts the OSM module against seven empty answers and checks the POI-map drawer entry it
 * reports, including its order of 200. It also checks that every place type was fetched exactly
 * once.
 */
package de.brarifen.android.osm

import androidx.test.core.app.ApplicationProvider
import de.brarifen.android.tours.fragments.MapFragment
import de.brarifen.initModule
import de.brarifen.startBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OSMTest {
    @Test
    fun initStartsEveryOsmPlaceTypeAndReportsThePoiMap() {
        // Each request path has the form /api/osm/<key>/<value>/..., so fields 3 and 4 of its
        // split on "/" give the place type. For example, "/api/osm/amenity/cafe/..." gives
        // "amenity/cafe". The types are compared as a set because the seven fetches need not
        // arrive in order.
        startBackend(*Array(7) { "{}" }).use { server ->
            val (result, item) = initModule(OSM(), ApplicationProvider.getApplicationContext())
            assertEquals("success", result)
            assertEquals(listOf(R.id.nav_poi, 200, R.string.poi), listOf(item!!.id, item.order, item.title))
            assertEquals(MapFragment::class.java, item.fragment)
            // campsites, ATMs, bus stops, supermarkets, cafés, attractions, viewpoints (the app's manager fetches no fuel)
            assertEquals(setOf("tourism/camp_site", "amenity/atm", "highway/bus_stop", "shop/supermarket", "amenity/cafe", "tourism/attraction", "tourism/viewpoint"),
                List(7) { server.takeRequest().path!!.split("/").slice(3..4).joinToString("/") }.toSet())
        }
    }
}
