package de.brarifen.android.currencycalculator.model

/**
 * Singleton for methods about currencies
 */
object CurrencyUtils {

    /**
     * Converts a three-letter currency code of a supported country to the flag of the country,
     * and the flag of a supported country to the three-letter code for the currency of the country.
     * If an invalid code or flag is put in, "ERR" is returned.
     */
    fun flagToCode(s: String) : String = when (s.length){
        // Three characters can only be a currency code, so this branch maps a code to its flag.
        3 -> when(s) {
            "AUD" -> "🇦🇺"/*AUS*/
            "CAD" -> "🇨🇦"/*CAN*/
            "CHF" -> "🇨🇭"/*CHE*/
            "CNY" -> "🇨🇳"/*CHN*/
            "EUR" -> "🇪🇺"/*EUR*/
            "GBP" -> "🇬🇧"/*GBR*/
            "ISK" -> "🇮🇸"/*ISL*/
            "JPY" -> "🇯🇵"/*JPN*/
            "MXN" -> "🇲🇽"/*MEX*/
            "NOK" -> "🇳🇴"/*NOR*/
            "NZD" -> "🇳🇿"/*NZL*/
            "PLN" -> "🇵🇱"/*POL*/
            "SEK" -> "🇸🇪"/*SWE*/
            "SGD" -> "🇸🇬"/*SGP*/
            "USD" -> "🇺🇸"/*USA*/
            "ZAR" -> "🇿🇦"/*ZAF*/
            else -> "ERR"
        }
        // A flag emoji is two regional indicator symbols, each a UTF-16 surrogate pair, so every
        // supported flag has length 4 and only this branch can match it.
        4 -> when(s) {
            "🇦🇺" -> "AUD"//AUS
            "🇨🇦" -> "CAD"//CAN
            "🇨🇭" -> "CHF"//CHE
            "🇨🇳" -> "CNY"//CHN
            "🇪🇺" -> "EUR"//EUR
            "🇬🇧" -> "GBP"//GBR
            "🇮🇸" -> "ISK"//ISL
            "🇯🇵" -> "JPY"//JPN
            "🇲🇽" -> "MXN"//MEX
            "🇳🇴" -> "NOK"//NOR
            "🇳🇿" -> "NZD"//NZL
            "🇵🇱" -> "PLN"//POL
            "🇸🇪" -> "SEK"//SWE
            "🇸🇬" -> "SGD"//SGP
            "🇺🇸" -> "USD"//USA
            "🇿🇦" -> "ZAR"//ZAF
            else -> "ERR"
        }
        else -> "ERR"
    }

    /**
     * Gets all the supported countries by a two- or three-letter country code for the country and outputs a three-letter currency code
     * @param s A two- or three-letter country code.
     * @return Three-letter code for the corresponding currency, or "ERR" if no supported currency
     */
    fun getCurrencyForCountry(s : String) : String = when(s.length){
            // Two-letter country codes. "UK" is accepted next to "GB", and both give GBP.
            2 -> when(s){
                "AT" -> "EUR"
                "AU" -> "AUD"
                "BE" -> "EUR"
                "CH" -> "CHF"
                "DE" -> "EUR"
                "DK" -> "ERR"
                "ES" -> "EUR"
                "FI" -> "EUR"
                "FR" -> "EUR"
                "GB" -> "GBP"
                "IE" -> "EUR"
                "IT" -> "EUR"
                "LU" -> "EUR"
                "NL" -> "EUR"
                "NO" -> "NOK"
                "NZ" -> "NZD"
                "PL" -> "PLN"
                "PT" -> "EUR"
                "SE" -> "SEK"
                "SG" -> "SGD"
                "UK" -> "GBP"
                "US" -> "USD"
                "ZA" -> "ZAR"
                "CA" -> "CAD"
                else -> "ERR"
            }
            // Three-letter country codes. Lengths other than 2 or 3 fall through to "ERR" without
            // any lookup.
            3 -> when(s){
                "AUS" -> "AUD"
                "AUT" -> "EUR"
                "BEL" -> "EUR"
                "CHE" -> "CHF"
                "DEU" -> "EUR"
                "DNK" -> "ERR"
                "ESP" -> "EUR"
                "FIN" -> "EUR"
                "FRA" -> "EUR"
                "GBR" -> "GBP"
                "IRL" -> "EUR"
                "ITA" -> "EUR"
                "LUX" -> "EUR"
                "NLD" -> "EUR"
                "NOR" -> "NOK"
                "NZL" -> "NZD"
                "POL" -> "PLN"
                "PRT" -> "EUR"
                "SGP" -> "SGD"
                "SWE" -> "SEK"
                "USA" -> "USD"
                "ZAF" -> "ZAR"
                "CAN" -> "CAD"
                else -> "ERR"
            }
            else -> "ERR"
        }
}
