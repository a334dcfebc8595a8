@file:JvmName("SuggestionsKt")

package de.brarifen.app.model

import de.brarifen.android.blogposts.model.Post
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.tours.model.Experience
import de.brarifen.android.tours.model.Place

/**
 * Extension for nice access to blog post data
 */
fun Suggestions.getBlogposts () : List<Post>
{
    // Map to a nice list
    return this.blogposts.map { x -> x.place }
}

/**
 * Extension for nice access to booking hotels data
 */
fun Suggestions.getBookingHotels () : List<BookingHotel>
{
    // Map to a nice list
    return this.bookingHotels.map { x -> x.place }
}

/**
 * Extension for nice access to experiences data
 */
fun Suggestions.getExperiences () : List<Experience>
{
    // Map to a nice list
    return this.experiences.map { x -> x.place }
}

/**
 * Extension for nice access to places data
 */
fun Suggestions.getPlaces () : List<Place>
{
    // Map to a nice list
    return this.places.map { x -> x.place }
}
