/*
 * Models a bilingual reminder that stays open until showBeforeEta milliseconds before the trip
 * starts.
 */
package de.brarifen.android.travelcountdown.model

data class TravelCountdownTodoItem(
    val showBeforeEta: Long = 0, // time in ms before eta
    val image_de: String = "",
    val url_de: String = "",
    val title_de: String = "",
    val message_de: String = "",
    val image_en: String = "",
    val url_en: String = "",
    val title_en: String = "",
    val message_en: String = ""
) {
    fun stillOpen(travelStartDate: Long): Boolean {
        val millisLeft = travelStartDate - System.currentTimeMillis()

        // A zero start counts as open; with 2 days left and showBeforeEta of 1 day, 1 day < 2 days
        // gives true.
        return if(travelStartDate == 0L) true
        else if(millisLeft < 0L) false // if eta is already passed
        else showBeforeEta < millisLeft
    }
}
