/*
 * Builds analytics events and turns them into JSON with Gson. An EventPayloadBuilder collects
 * optional fields into an EventPayload. That payload goes to an EventBuilder together with a type
 * and a timestamp string. Its build() returns an Event whose private, immutable fields toJSON()
 * serialises. Payload fields left unset stay null, and the default Gson setup leaves null fields
 * out of the JSON.
 */
package de.brarifen.android.base.model

import com.google.gson.GsonBuilder
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Model class for all events send to the events endpoint of the Ringstrasse backend.
 */
class Event private constructor(private val date: String, private val type: String, private val event: EventPayload) {

  /**
   * Creates a JSON string from this object.
   */
  fun toJSON(): String {
    // Gson reads the private fields date, type and event by reflection, so the JSON keys are these
    // field names and the payload is nested under "event"; a new Gson instance is created on each
    // call.
    return GsonBuilder().create().toJson(this, Event::class.java)
  }

  /**
   * Builder class for event objects that will be sent to the backend.
   */
  class EventBuilder {
    var date: String
    var type: String
    var event: EventPayload? = null

    constructor(date: String, type: String) {
      this.date = date
      this.type = type
    }

    constructor(type: String) {
      // The formatter uses the default locale and time zone, so the string holds local time to the
      // second with no zone offset.
      val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
      this.date = dateFormat.format(Calendar.getInstance().time)
      this.type = type
    }

    fun event(event: EventPayload): EventBuilder {
      this.event = event
      return this
    }

    fun date(date: String): EventBuilder {
      this.date = date
      return this
    }

    fun type(type: String): EventBuilder {
      this.type = type
      return this
    }

    fun build(): Event {
      // Only the payload is checked here, because both constructors always set date and type; the
      // payload has no non-null default.
      if (event == null) {
        throw IllegalArgumentException("EventPayload must be provided")
      }
      return Event(date, type, event!!)
    }
  }

  /**
   * Payload of event objects that will be sent to the backend.
   */
  class EventPayload private constructor(val user: String?, val category: String?, val label: String?, val invitedBy: String?, val attribution: String?, val locale: String?, val osVersion: Int?,
    val premium : Boolean?, val purchaser : Boolean?, val inCountry: Boolean?, val timeZoneId: String?, val offsetFromUtc: Int?) {

    /**
     * Every setter returns the builder for chaining, and build() accepts any subset of fields set,
     * including none.
     */
    class EventPayloadBuilder {
      var user : String? = null
      var category: String? = null
      var label: String? = null
      var invitedBy: String? = null
      var locale: String? = null
      var attribution: String? = null
      var osVersion: Int? = null
      var premium : Boolean? = null
      var purchaser : Boolean? = null
      var inCountry : Boolean? = null
      var timeZoneId : String? = null
      var offsetFromUtc : Int? = null

      fun user(user: String?): EventPayloadBuilder {
        this.user = user
        return this
      }

      fun category(category: String?): EventPayloadBuilder {
        this.category = category
        return this
      }

      fun label(label: String?): EventPayloadBuilder {
        this.label = label
        return this
      }

      fun invitedBy(invitedBy: String?): EventPayloadBuilder {
        this.invitedBy = invitedBy
        return this
      }

      fun locale(locale: String?): EventPayloadBuilder {
        this.locale = locale
        return this
      }

      fun attribution(attribution: String?): EventPayloadBuilder {
        this.attribution = attribution
        return this
      }

      fun osVersion(osVersion: Int?): EventPayloadBuilder {
        this.osVersion = osVersion
        return this
      }

      fun premium(isPremium: Boolean?): EventPayloadBuilder {
        this.premium = isPremium
        return this
      }

      fun purchaser(isPurchaser: Boolean?): EventPayloadBuilder {
        this.purchaser = isPurchaser
        return this
      }

      fun inCountry(inCountry: Boolean?): EventPayloadBuilder {
        this.inCountry = inCountry
        return this
      }

      fun timeZoneId(timeZoneId: String?): EventPayloadBuilder {
        this.timeZoneId = timeZoneId
        return this
      }

      fun offsetFromUtc(offsetFromUtc: Int?): EventPayloadBuilder {
        this.offsetFromUtc = offsetFromUtc
        return this
      }

      fun build(): EventPayload {
        // The arguments are positional and must follow the EventPayload constructor order, where
        // attribution comes before locale; that differs from the field order above, and swapping
        // two same-typed arguments would still compile.
        return EventPayload(user, category, label, invitedBy, attribution, locale, osVersion, premium, purchaser, inCountry, timeZoneId, offsetFromUtc)
      }
    }
  }

}
