/*
 * Holds a single integer count as a one-property mutable data class.
 */
package de.brarifen.android.hotels_booking.model

data class HotelCountApiResponse(
    var count: Int
)
