/*
 * A notification payload stored as a Room entity, which can also serialize itself to JSON with
 * Gson. Optional ids link it to a blog page, place, blog post, hotel booking or experience.
 * notificationType picks one of these by a fixed priority.
 */
package de.brarifen.android.base.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import java.io.Serializable

@Entity
class Payload : Serializable {

    /**
     * Room assigns a new id on insert while the value is still 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var type: String? = null
    var title: String? = null
    var text: String? = null
    var lang: String? = null
    var delay_if_notifications_disabled: Boolean = false
    var show_only_when_in_country: Boolean = false
    var screen: String? = null

    var story_url: String? = null

    var placeID: Long? = null

    var blogpage_id: Long? = null

    var blogpost_id: Long? = null

    var extra_url: String? = null

    var inviter: String? = null
    var invitee: String? = null
    var skus_bought_by_invitee: List<String>? = null
    var image_url: String? = null
    var confirmations: Int? = null

    // HOTEL_BOOKING
    var booking_hotel_id: Long? = null

    // EXPERIENCE
    var experience_id: Long? = null

    /**
     * The empty constructor lets instances be created first and have their properties set
     * afterwards.
     */
    constructor()

    fun json(): String = Gson().toJson(this)

    // The first set, non-zero id decides the notification type
    val notificationType: String get() {
        // Zero counts as unset. With blogpage_id = 0 and placeID = 5, the result is "PLACE".
        if(blogpage_id != null && blogpage_id != 0.toLong()) return "BLOGPAGE"
        if(placeID != null && placeID != 0.toLong()) return "PLACE"
        if(blogpost_id != null && blogpost_id != 0.toLong()) return "BLOGPOST"
        if(booking_hotel_id != null && booking_hotel_id != 0.toLong()) return "HOTEL_BOOKING"
        if(experience_id != null && experience_id != 0.toLong()) return "EXPERIENCE"
        return ""
    }
}
