/*
 * Gson-read wind speed of one forecast slot, left null when absent.
 */
package de.brarifen.android.weather.model

import com.google.gson.annotations.Expose

/**
 * Class to model the wind speed of a forecast slot in meters per second
 */
class Wind {

    @Expose
    var speed: Double? = null

}
