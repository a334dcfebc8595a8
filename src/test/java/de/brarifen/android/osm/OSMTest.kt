package de.brarifen.android.osm

import androidx.test.core.app.ApplicationProvider
import de.brarifen.android.tours.ToursTestApp
import de.brarifen.android.tours.fragments.MapFragment
import de.brarifen.initModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ToursTestApp::class)
class OSMTest {
    @Test
    fun initStartsEveryOsmPlaceTypeAndReportsThePoiMap() {
        val app = ApplicationProvider.getApplicationContext<ToursTestApp>()
        val (result, item) = initModule(OSM(), app)
        assertEquals("success", result)
        assertEquals(listOf(R.id.nav_poi, 200, R.string.poi), listOf(item!!.id, item.order, item.title))
        assertEquals(MapFragment::class.java, item.fragment)
        // campsites, ATMs, bus stops, supermarkets, cafés, attractions, viewpoints, fuel
        assertEquals(listOf(3, 7, 8, 9, 13, 14, 15, 16), app.placeManager.initialized)
    }
}
