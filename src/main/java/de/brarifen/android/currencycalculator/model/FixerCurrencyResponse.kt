package de.brarifen.android.currencycalculator.model

/**
 * Fixer-style currency report: the rates of each currency code against one reference currency.
 */
class FixerCurrencyResponse {
    var rates: Map<String, Float>? = null
}
