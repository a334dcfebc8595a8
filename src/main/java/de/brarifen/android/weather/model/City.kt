/*
 * Holds the forecast city's name, sunrise and sunset as Gson reads them. The two epoch-second
 * values go through one helper that turns each into a local time of day.
 */
package de.brarifen.android.weather.model

import com.google.gson.annotations.Expose
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * Class to model the city of a forecast with its sunrise and sunset
 */
class City {

    @Expose
    var name: String? = null

    // Epoch-seconds
    @Expose
    var sunrise: Long? = null

    /**
     * Also epoch seconds, converted the same way as sunrise.
     */
    @Expose
    var sunset: Long? = null

    // Time of day in the system time zone, to the minute, e.g. 05:12.
    private fun timeOfDay(epoch: Long?): LocalTime? = epoch?.let {
        // The instant is shifted into the device zone, and then seconds are dropped, not rounded.
        // For example, 3599 in a UTC+1 zone gives 01:59.
        LocalDateTime.ofInstant(Instant.ofEpochSecond(it), ZoneId.systemDefault()).toLocalTime().truncatedTo(ChronoUnit.MINUTES)
    }

    /**
     * Both accessors return null when their field is absent from the JSON.
     */
    fun rise(): LocalTime? = timeOfDay(sunrise)

    fun set(): LocalTime? = timeOfDay(sunset)
}
