/*
 * Pairs a suggested item of any type with its distance, read by Gson from JSON keys P and D.
 */
package de.brarifen.app.model

import com.google.gson.annotations.SerializedName

data class Entry<T> (
    @SerializedName("P")
    var place: T,
    @SerializedName("D")
    var distance: Double
)
