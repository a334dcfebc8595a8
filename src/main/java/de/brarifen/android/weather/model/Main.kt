/*
 * Holds a slot's temperatures as nullable doubles and formats each one as a whole-degree string
 * through one shared rounding helper.
 */
package de.brarifen.android.weather.model

import com.google.gson.annotations.Expose
import kotlin.math.roundToInt

/**
 * Class to model the temperatures of a forecast slot in degrees Celsius
 */
class Main {

    @Expose
    var temp: Double? = null

    @Expose
    var temp_min: Double? = null

    @Expose
    var temp_max: Double? = null

    // Rounded to a whole degree, e.g. 3.5 gives "4"; null when the value is absent.
    private fun single(value: Double?): String? = value?.roundToInt()?.toString()

    /**
     * Halves round up, negative ones too: -2.5 gives "-2" and 2.5 gives "3". A NaN value makes
     * roundToInt throw.
     */
    fun tempSingle(): String? = single(temp)

    fun tempMinSingle(): String? = single(temp_min)

    fun tempMaxSingle(): String? = single(temp_max)
}
