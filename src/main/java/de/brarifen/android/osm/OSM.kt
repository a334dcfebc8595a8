/*
 * Plugs the OSM feature into the app's module system: init starts a manager for each place type
 * with a usable OSM mapping, then hands the map fragment's navigation entry to the callback.
 */
package de.brarifen.android.osm

import android.app.Application
import android.text.TextUtils
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.enums.PlaceType
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.tours.fragments.MapFragment

class OSM : BaseModule {

    companion object {
        const val NAME = "OSM"
        const val CONFIG_FLAG = "plugin_osm_enabled"
    }

    override fun getName(): String {
        return NAME
    }

    override fun getConfigFlag(): String {
        return CONFIG_FLAG
    }

    /**
     * Casts app to BaseApp, so any other application class throws here; a null manager just skips
     * the setup.
     */
    override fun init(app: Application, callback: BaseModule.Callback) {

        // For each place type with an OSM mapping, initialize the manager
        PlaceType.entries.forEach {
            // A type qualifies only when its mapping list is non-empty and its first entry is
            // non-empty; later entries are not checked.
            if (!it.osm_mapping.isEmpty() && !TextUtils.isEmpty(it.osm_mapping[0])){
                (app as BaseApp).manager?.init(app, it.id.toString())
            }
        }

        // Register the map fragment in the navigation
        callback.onSuccess(
            NavigationItem(
                R.id.nav_poi, 200, R.string.poi,
                R.drawable.ic_map_black_24dp, MapFragment::class.java
            )
        )
    }
}
