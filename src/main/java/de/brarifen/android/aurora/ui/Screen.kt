package de.brarifen.android.aurora.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import de.brarifen.android.aurora.R

/**
 * route is the NavHost destination key and must be unique; title and icon are resource IDs.
 */
enum class Screen(val route: String, @StringRes val title: Int, @DrawableRes val icon : Int) {
    AuroraMapScreen("AuroraMapScreen", R.string.map, R.drawable.ic_map_black_24dp),
    NoaaAuroraForecastScreen("NoaaAuroraForecastScreen", R.string.aurora, R.drawable.aurora),
    VedurCloudForecastScreen("VedurCloudForecastScreen", R.string.clouds, R.drawable.cloud)
}
