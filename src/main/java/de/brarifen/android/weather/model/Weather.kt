/*
 * Gson-read condition name and icon code of one forecast slot, plus builders that join an image
 * base address with the icon code and a size suffix.
 */
package de.brarifen.android.weather.model

import com.google.gson.annotations.Expose

/**
 * Class to model the weather condition of a forecast slot, e.g. "Rain" with the icon "10d"
 */
class Weather {

    @Expose
    var main: String? = null

    @Expose
    var icon: String? = null

    // Icon addresses below the image base URL, in double and in four times the base size.
    fun iconMedium(base: String): String = "$base$icon@2x.png"

    fun iconLarge(base: String): String = "$base$icon@4x.png"
}
