/*
 * A module that lets the app add a geofencing screen to its navigation; the constructor flag
 * decides whether it takes part.
 */
package de.brarifen.android.geofencing

import android.app.Application

import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.geofencing.fragments.GeofencingFragment

class Geofencing(private val addToMenu: Boolean)
    : BaseModule {
    companion object {
        const val NAME = "Geofencing"
        const val CONFIG_FLAG = "plugin_geofencing_enabled"
    }

    /**
     * The callback always receives onSuccess: with a NavigationItem for GeofencingFragment when
     * addToMenu is true, or with null otherwise.
     */
    override fun init(app: Application, callback: BaseModule.Callback) {
        if(addToMenu)
            callback.onSuccess(
                NavigationItem(
                    R.id.nav_geofencing,
                    800,
                    R.string.geofencing,
                    R.drawable.ic_my_location_black_24dp,
                    GeofencingFragment::class.java
                )
            )
        else
            callback.onSuccess(
                null
            )
    }

    override fun getName() = NAME
    override fun getConfigFlag() = CONFIG_FLAG
}
