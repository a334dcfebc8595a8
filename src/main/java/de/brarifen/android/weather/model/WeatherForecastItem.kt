/*
 * Holds one forecast entry's readings and turns its epoch time into labels for display. Both label
 * methods parse dt in the system zone and compare it with the current local time, so the same item
 * can give different labels as the clock moves. dayInWords yields a string resource id for today,
 * tomorrow or the weekday, while timeInWords yields ready text.
 */
package de.brarifen.android.weather.model

import de.brarifen.android.weather.R
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

class WeatherForecastItem {

    var main: Main? = null

    var weather: List<Weather>? = null

    var clouds: Clouds? = null

    var wind: Wind? = null

    var rain: Rain? = null

    var snow: Snow? = null

    // Epoch-seconds
    var dt: String? = null

    var dt_txt: String? = null

    // Converts epoch seconds to a date-time in the system time zone.
    fun parseEpoch(epoch: Long): LocalDateTime = LocalDateTime.ofInstant(
        Instant.ofEpochSecond(epoch),
        ZoneId.systemDefault()
    )

    /**
     * Returns a string resource id, not text; when dt is null the result is R.string.na.
     */
    fun dayInWords(): Int {
        // Today is taken in the system zone, like the forecast.
        val today = LocalDateTime.now()
        val tomorrow = dt?.let { parseEpoch(it.toLong()) }

        return when {
            tomorrow != null -> when {
                // Compares calendar dates, so Dec 31 to Jan 1 is tomorrow.
                tomorrow.toLocalDate() == today.toLocalDate() -> R.string.today
                tomorrow.toLocalDate() == today.toLocalDate().plusDays(1) -> R.string.tomorrow
                // Dates past tomorrow, or earlier than today, fall through to their weekday name.
                tomorrow.dayOfWeek == DayOfWeek.MONDAY -> R.string.monday
                tomorrow.dayOfWeek == DayOfWeek.TUESDAY -> R.string.tuesday
                tomorrow.dayOfWeek == DayOfWeek.WEDNESDAY -> R.string.wednesday
                tomorrow.dayOfWeek == DayOfWeek.THURSDAY -> R.string.thursday
                tomorrow.dayOfWeek == DayOfWeek.FRIDAY -> R.string.friday
                tomorrow.dayOfWeek == DayOfWeek.SATURDAY -> R.string.saturday
                tomorrow.dayOfWeek == DayOfWeek.SUNDAY -> R.string.sunday
                else -> R.string.na
            }

            else -> R.string.na
        }
    }

    /**
     * Unlike dayInWords, this returns display text directly.
     */
    fun timeInWords(): String {
        val today = LocalDateTime.now()
        val tomorrow = dt?.let {
            parseEpoch(it.toLong())
        }
        return when {
            tomorrow != null -> when {
                (tomorrow.toLocalDate() == today.toLocalDate()) -> {
                    // Hours are compared only on the same date. A forecast at 14:00 seen at 12:00
                    // gives 2, so NOW. At 18:00 it gives 6, so 18:00 is shown. A past hour gives a
                    // negative value and also shows its time.
                    val atm = tomorrow.hour - today.hour
                    if (atm in 0..3) "NOW" else "${tomorrow.hour}:00"
                }

                else -> "${tomorrow.hour}:00"
            }

            else -> dt_txt!!
        }
    }
}
