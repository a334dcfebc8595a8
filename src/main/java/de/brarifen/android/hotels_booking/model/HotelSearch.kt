/*
 * Holds search parameters as mutable strings, with an empty user and group style and a radius of
 * "10" by default.
 */
package de.brarifen.android.hotels_booking.model

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Each new instance reads the system clock, so the default dates are today and tomorrow, formatted
 * day-month-year.
 */
data class HotelSearch(
    var user: String = "",
    var startDate: String = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
    var endDate: String = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
    var groupStyle: String = "",
    var radius: String = "10"
)
