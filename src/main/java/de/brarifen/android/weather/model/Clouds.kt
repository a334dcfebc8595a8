/*
 * Gson-read cloud cover of one forecast slot, left null when the JSON omits it.
 */
package de.brarifen.android.weather.model

import com.google.gson.annotations.Expose

/**
 * Class to model the cloudiness of a forecast slot in percent
 */
class Clouds {

    @Expose
    var all: Int? = null

}
