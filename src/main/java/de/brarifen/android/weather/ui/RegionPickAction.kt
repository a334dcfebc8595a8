/*
 * Turns a region tap into a plain function that sets the view model's location, requests weather
 * and then notifies the caller.
 */
package de.brarifen.android.weather.ui

import com.google.android.gms.maps.model.LatLng

import de.brarifen.android.weather.fragments.WeatherViewModel
import de.brarifen.android.weather.model.Region

internal class RegionPickAction(private val viewModel: WeatherViewModel, private val region: Region, private val onLocationPicked: () -> Unit) : () -> Unit {
    override fun invoke() {
        // Move to the picked region and reload its weather
        viewModel.updateLocation(
            LatLng(region.latitude, region.longitude)
        )
        viewModel.fetchWeatherForLocation()
        // The callback runs last, once both view-model calls have returned.
        onLocationPicked()
    }
}
