/*
 * Root object that Gson fills from the forecast response. Both fields stay null when their keys
 * are missing.
 */
package de.brarifen.android.weather.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer of the OpenWeatherMap 5 day / 3 hour forecast: the city and its forecast slots.
 */
class ForecastResponseModel {

    @Expose
    var city: City? = null

    /**
     * Maps the JSON key "list", the forecast slots in time order.
     */
    @SerializedName("list")
    @Expose
    var forecastItems: List<WeatherForecastItem>? = null

}
