package de.brarifen.android.aurora.model

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.aurora.R
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID

data class AuroraSighting(
    val id: String = UUID.randomUUID().toString(),
    val user: String,
    val date: String = ZonedDateTime.now().format(
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")
    ),
    val latitude: Double,
    val longitude: Double,
    var upvotes: Map<String, Int> = mapOf(),
    var downvotes: Map<String, Int> = mapOf()
) {

    val latLng: LatLng
        get() = LatLng(latitude, longitude)

    /**
     * The pattern must match the one used for the default date, or parsing throws; XXX expects an
     * offset such as +00:00 or Z.
     */
    fun getDate(): ZonedDateTime {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")

        return ZonedDateTime.parse(this.date, formatter)
    }

    fun getFormattedDate(context: Context): String {
        val parsedDate = this.getDate()
        val now = ZonedDateTime.now()

        // Define yesterday at midnight
        val yesterdayMidnight = now.minusDays(1).truncatedTo(ChronoUnit.DAYS)
        // Define today at midnight
        val todayMidnight = now.truncatedTo(ChronoUnit.DAYS)

        // Format for the time only (HH:mm)
        val timeFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault())

        // Checks run newest first, so a time after today's midnight is never labelled yesterday. A
        // time exactly at a midnight falls to the older branch, because isAfter is strict.
        return when {
            // If the date is after today's midnight (today)
            parsedDate.isAfter(todayMidnight) -> {
                context.getString(R.string.today) + " " + timeFormatter.format(parsedDate)
            }
            // If the date is after yesterday's midnight (yesterday)
            parsedDate.isAfter(yesterdayMidnight) -> {
                context.getString(R.string.yesterday) + " " + timeFormatter.format(parsedDate)
            }
            // If neither, return the full date (yyyy-MM-dd) and time (HH:mm)
            else -> {
                // Anything older than yesterday's midnight, and also any future date past today,
                // ends here as a full date in the default locale.
                parsedDate.format(
                    DateTimeFormatter.ofPattern(
                        "yyyy-MM-dd HH:mm",
                        Locale.getDefault()
                    )
                )
            }
        }
    }

    fun votes(): Int {
        return if (upvotes.isNotEmpty() || downvotes.isNotEmpty()) {
            // With only downvotes present the score is minus their sum; with only upvotes it is
            // their sum. For example, downvotes totalling 5 and no upvotes give -5.
            if (upvotes.isNotEmpty()) {
                if (downvotes.isNotEmpty()) {
                    upvotes.values.sum() - downvotes.values.sum()
                } else {
                    upvotes.values.sum()
                }
            } else {
                -downvotes.values.sum()
            }
        } else {
            // Both maps empty means no votes at all, so the score is 0.
            0
        }
    }

}
