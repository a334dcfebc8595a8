package de.brarifen.android.weather.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Class to model the mm of snow for a given period
 */
class Snow {

    /**
     * Maps the JSON key "3h"; stays null when the key is absent.
     */
    @SerializedName("3h")
    @Expose
    var _3h: Double? = null

}
