/*
 * One stop of a trip: a map position, name, date text, duration, search radius and the hotels,
 * places, experiences and blog posts tied to it. The date stays a string and is parsed only when
 * asked for.
 */
package de.brarifen.android.travelcountdown.model

import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.blogposts.model.Post
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.tours.model.Experience
import de.brarifen.android.tours.model.Place
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.ArrayList

data class TravelStop(
    var location: LatLng = LatLng(64.133333, -21.933333),
    var name: String = "",
    var date: String = "",
    var duration: Int = 0,
    var radius: Int = 20000,
    var hotels: List<BookingHotel> = ArrayList(),
    var places: List<Place> = ArrayList(),
    var experiences: List<Experience> = ArrayList(),
    var blogposts: List<Post> = ArrayList()
) {
    fun parseDate(dateStr: String): LocalDate? {
        // Expects a two-digit day, two-digit month and four-digit year joined by dashes; text that
        // does not match yields null instead of throwing.
        val formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy")
        return try {
            LocalDate.parse(dateStr, formatter)
        } catch (e: DateTimeParseException) {
            null
        }
    }
    fun dateAsDate(): LocalDate? = parseDate(date)
    /**
     * Joins the names of hotels, then places, then experiences with a comma and space, leaving out
     * blog posts; a missing name becomes an empty entry.
     */
    fun allStops(): String = (hotels+places+experiences).joinToString( ", ") { it.name ?: "" }
}
