package de.brarifen.app.model

/**
 * Aurora forecasts
 */
data class ForecastDetails (
    var act: Int,
    var SunriseSunset: List<String>,
    var MoonriseMoonset: List<String>
)
