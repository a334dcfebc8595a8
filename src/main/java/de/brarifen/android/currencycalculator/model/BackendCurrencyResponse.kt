/*
 * Holds exchange rates by currency code and turns them into conversion factors, treating EUR as
 * the currency the rates are quoted against. When data is missing, getRate falls back to 1.0.
 * fromSharedPreferences replaces the rates with stored CURRENCY_-prefixed entries.
 */
package de.brarifen.android.currencycalculator.model

import android.content.SharedPreferences
import android.util.Log

data class BackendCurrencyResponse(
    var base : String? = "EUR",
    var rates: Map<String, Float>? = emptyMap(),
) {
    fun getRate(from: String, to: String): Double {
        if(rates == null) {
            Log.e("MonaLisaApp", "No rates found")
            return 1.0
        }
        if(from == "" || to == "") {
            Log.e("MonaLisaApp", "Empty currency code")
            return 1.0
        }
        if(from == "EUR")
            return if(rates!!.contains(to))
                rates!![to]!!.toDouble()
            else 1.0
        // Converting to EUR inverts the quote: USD 1.25 gives 1/1.25 = 0.8.
        if(to == "EUR")
            return if(rates!!.contains(from))
                (1/(rates!![from]!!)).toDouble()
            else 1.0
        // Only when both codes are unknown does this return early; a single unknown side falls
        // through and counts as 1.0 below.
        if(!rates!!.contains(from))
            if(!rates!!.contains(to)) {
                Log.e("MonaLisaApp", "Empty currency code")
                return 1.0
            }
        // Cross rate via the base currency
        val toRate = rates!![to] ?: 1.0f
        val fromRate = rates!![from] ?: 1.0f
        // Example: USD 1.1 and GBP 0.85, from USD to GBP, gives 0.85/1.1 ≈ 0.773.
        return ((toRate/fromRate).toDouble())
    }

    fun fromSharedPreferences(sharedPreferences: SharedPreferences) {
        var newRates = emptyMap<String, Float>()
        for((key, value) in sharedPreferences.all) {
            if(key.startsWith("CURRENCY_")) {
                // substring(9) strips the 9-character "CURRENCY_" prefix, and every such value
                // must be a Float or the cast throws.
                newRates = newRates.plus(  Pair(key.substring(9), (value as Float)  )  )
            }
        }
        rates = newRates
    }
}
