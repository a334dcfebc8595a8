/*
 * Registers the weather module with the base module system: on init it reports one navigation
 * entry that opens WeatherFragment, and it exposes a fixed module name and the key of its enabling
 * configuration flag.
 */
package de.brarifen.android.weather

import android.app.Application
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.weather.R
import de.brarifen.android.weather.fragments.WeatherFragment

class Weather : BaseModule {

    override fun init(app: Application, callback: BaseModule.Callback) {
        // Reports success synchronously and ignores app, so this init has no setup work and no
        // failure path.
        callback.onSuccess(NavigationItem(R.id.nav_weather, 750, R.string.weather, R.drawable.ic_wb_sunny_black_24dp, WeatherFragment::class.java))
    }

    override fun getName(): String {
        return NAME
    }

    override fun getConfigFlag(): String {
        return CONFIG_FLAG
    }

    companion object {
        const val CONFIG_FLAG = "plugin_weather_enabled"
        const val NAME = "Weather"
    }
}
