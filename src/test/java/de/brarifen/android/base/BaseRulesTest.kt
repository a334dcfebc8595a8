/*
 * Checks model and geometry rules that need no screen. It covers how an item looks up its texts by
 * language and what an item with no texts or coordinates returns. It also covers country
 * membership and nearest-place search in GeoUtil, and which id decides a Payload's notification
 * type.
 */
package de.brarifen.android.base

import android.app.Application
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.model.Item
import de.brarifen.android.base.model.Payload
import de.brarifen.android.base.util.GeoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseRulesTest {

    @Test
    fun itemTextsByLanguage() {
        val item = Item(1, name = mapOf("is" to "Bláa lónið"), description = mapOf("en" to "Spa", "de" to "Heilbad"))
        assertEquals("Heilbad", item.getDescription("de"))
        // A language with no entry gives an empty string instead of falling back to another
        // language, while the call without an argument picks the English text here.
        assertEquals("", item.getDescription("fr"))
        assertEquals("Spa", item.getDescription())
        assertEquals("", Item(2).getName())
        // An item without coordinates reports the largest float as its distance, not zero.
        assertEquals(Float.MAX_VALUE, Item(2).getDistanceTo(LatLng(64.0, -21.0)))
    }

    @Test
    fun countryAndNearestPlace() {
        val geo = GeoUtil()
        assertTrue(geo.checkIfLocationIsInCountry(GeoUtil.COORDINATES_CAPITAL))
        assertFalse(geo.checkIfLocationIsInCountry(LatLng(52.52, 13.40)))
        assertFalse(geo.checkIfLocationIsInCountry(null as android.location.Location?))
        val places = listOf(Item(1, latitude = 65.68, longitude = -18.09), Item(2, latitude = 64.15, longitude = -21.94))
        // The second item lies far closer to the capital point, so its id 2 wins, and a null
        // location gives -1.
        assertEquals(2L, geo.determineNearestPlace(GeoUtil.COORDINATES_CAPITAL, places))
        assertEquals(-1L, geo.determineNearestPlace(null, places))
    }

    @Test
    fun payloadTypeFollowsTheFirstSetId() {
        val payload = Payload().apply { placeID = 4; blogpost_id = 9 }
        assertEquals("PLACE", payload.notificationType)
        // Zero counts as unset, so once placeID is cleared, blogpost_id decides the type.
        payload.blogpage_id = 0
        payload.placeID = 0
        assertEquals("BLOGPOST", payload.notificationType)
        assertEquals("", Payload().notificationType)
    }
}
