/*
 * Holds a trip's settings and stops, with start and end dates kept as dd-MM-yyyy strings. The
 * start date can be turned into UTC epoch milliseconds. Both dates can be parsed into LocalDate
 * values to check whether a candidate end date or stop date fits the plan's range. An unparseable
 * date makes each check return false.
 */
package de.brarifen.android.travelcountdown.model

import android.annotation.SuppressLint
import android.util.Log
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone

data class TravelPlan(
    var id: Int = -12345,
    var user: String = "",
    var startDate: String = "NEW",
    var endDate: String = "",
    var numberOfPeople: Int = 1,
    var groupStyle: String = "",
    var tripType: String = "",
    var modeOfTransport: String = "",
    var mainInterest: String = "",
    var travelStops: MutableList<TravelStop> = mutableListOf<TravelStop>()
) {
    fun startDateUnix(): Long {
        var resultDate: Long = 0
        // Empty, N/A and NEW are placeholder values that yield 0; parse failures are logged and
        // also yield 0.
        if (startDate.isNotEmpty() and (startDate != "N/A") and (startDate != "NEW")) {
            val sdString = "dd-MM-yyyy"
            val sdf = @SuppressLint("SimpleDateFormat")
            SimpleDateFormat(sdString, Locale.getDefault())
            // Parsing in UTC gives midnight UTC of that day, whatever the device's time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
            try {
                resultDate = when (val sDate = sdf.parse(startDate)) {
                    null -> 0
                    else -> sDate.time
                }
            } catch (e: Exception) {
                Log.e("MonaLisaApp", "problem parsing start date: ", e)
            }
        }
        return resultDate
    }

    /**
     * Returns null instead of throwing on malformed input, and every caller below treats null as
     * invalid.
     */
    fun parseDate(dateStr: String): LocalDate? {
        val formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy")
        return try {
            LocalDate.parse(dateStr, formatter)
        } catch (e: Exception) {
            null
        }
    }

    fun startAsDate() = parseDate(startDate)
    fun endAsDate() = parseDate(endDate)

    // must not be before start date
    fun isEndDateValid(s: String): Boolean {
        if (startDate.isEmpty())
            return false
        val startDate = startAsDate() ?: return false
        val endDate = parseDate(s) ?: return false

        // Equal dates pass, so a trip whose start and end fall on the same day is valid.
        return !endDate.isBefore(startDate)
    }

    // must be later/equal to start date and before/equal to end date
    fun dateWithinTravelPlans(s: String): Boolean {
        return when {
            startDate.isEmpty() -> false
            else -> {
                val otherDatePts = parseDate(s) ?: return false
                val startDatePts = parseDate(startDate) ?: return false // startDate is set

                when {
                    // Each bound is inclusive: a date equal to the start date, or equal to the end
                    // date when one is set, is accepted.
                    endDate.isEmpty() -> {
                        // if no end date set, all following dates are valid
                        otherDatePts.isAfter(startDatePts) or otherDatePts.isEqual(startDatePts)
                    }

                    else -> { // start and end date set
                        val endDatePts = parseDate(endDate) ?: return false

                        ((otherDatePts.isAfter(startDatePts) or otherDatePts.isEqual(startDatePts))
                                and (otherDatePts.isBefore(endDatePts) or otherDatePts.isEqual(endDatePts)))
                    }
                }
            }
        }
    }

}
