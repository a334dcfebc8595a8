package de.brarifen.app.model

import com.google.gson.annotations.SerializedName

import de.brarifen.android.blogposts.model.Post
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.tours.model.Experience
import de.brarifen.android.tours.model.Place

/**
 * Model holding the suggestions API response
 */
data class Suggestions(
        @SerializedName("Blogpost")
        var blogposts: List<Entry<Post>> = emptyList(),

        @SerializedName("BookingHotel")
        var bookingHotels: List<Entry<BookingHotel>> = emptyList(),

        @SerializedName("Experience")
        var experiences: List<Entry<Experience>> = emptyList(),

        @SerializedName("Place")
        var places: List<Entry<Place>> = emptyList()
)
