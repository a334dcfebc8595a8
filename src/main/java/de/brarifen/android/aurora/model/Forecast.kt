package de.brarifen.android.aurora.model

import android.content.Context
import de.brarifen.android.aurora.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class Forecast(
    val act: Int,
    val moon: List<String>,
    val sun: List<String>
) {

    /**
     * Index 1 is read as sunset and index 2 as sunrise; a list shorter than three entries throws
     * IndexOutOfBoundsException.
     */
    val sunsetString: String
        get() = sun[1]

    val sunriseString: String
        get() = sun[2]

    /**
     * The time from sun[1] is joined to today's date in the device time zone, so a sunset given
     * for another day still lands on today. Text that is not HH:mm throws ParseException.
     */
    val sunset: Date
        get() {
            val inputTimeFormat = SimpleDateFormat("HH:mm", Locale.US) // Original time format
            val outputDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val combinedFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

            // Get today's date as a string
            val todayDate = outputDateFormat.format(Date())

            // Parse the original time to ensure format consistency
            val parsedTime = inputTimeFormat.parse(sun[1])

            // Format the time using the same format
            val formattedSunset = inputTimeFormat.format(parsedTime)

            // Combine today's date with the sunset time
            return combinedFormat.parse("$todayDate $formattedSunset")
        }

    /**
     * The sunrise is also placed on today, so after midnight it can come earlier than the sunset
     * from the same forecast.
     */
    val sunrise: Date
        get() {
            val inputTimeFormat = SimpleDateFormat("HH:mm", Locale.US) // Original time format
            val outputDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val combinedFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

            // Get today's date as a string
            val todayDate = outputDateFormat.format(Date())

            // Parse the original time to ensure format consistency
            val parsedTime = inputTimeFormat.parse(sun[2])

            // Format the time using the same format
            val formattedSunset = inputTimeFormat.format(parsedTime)

            // Combine today's date with the sunrise time
            return combinedFormat.parse("$todayDate $formattedSunset")
        }

    fun getForecastText(context: Context): String {
        // Several levels share one label, for example 1 and 2 both show low; any value outside 0
        // to 9 shows the no-information text.
        return when (act) {
            0 -> context.getString(R.string.none)
            1 -> context.getString(R.string.low)
            2 -> context.getString(R.string.low)
            3 -> context.getString(R.string.active)
            4 -> context.getString(R.string.active)
            5 -> context.getString(R.string.high)
            6 -> context.getString(R.string.very_high)
            7 -> context.getString(R.string.very_high)
            8 -> context.getString(R.string.extreme)
            9 -> context.getString(R.string.maximum)
            else -> context.getString(R.string.no_info_available)
        }
    }

}
