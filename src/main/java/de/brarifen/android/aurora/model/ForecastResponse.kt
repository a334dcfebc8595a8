/*
 * Holds forecasts keyed by date string and picks the entry for the current day.
 */
package de.brarifen.android.aurora.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class ForecastResponse(val data: Map<String, Forecast>) {

    fun today(): Forecast? {
        val sdf = SimpleDateFormat("yyMMdd", Locale.getDefault())
        val currentDate = sdf.format(Date())
        // Returns null when no key matches today's six-digit yyMMdd string.
        return data[currentDate]
    }

}
