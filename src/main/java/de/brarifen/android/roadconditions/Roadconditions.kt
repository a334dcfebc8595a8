/*
 * Registers the road-conditions screen as a module: init hands the callback a single navigation
 * entry that opens RoadConditionsFragment, and the name and config flag come from the companion
 * constants.
 */
package de.brarifen.android.roadconditions

import android.app.Application
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.roadconditions.fragments.RoadConditionsFragment

class Roadconditions : BaseModule {
    override fun init(app: Application, callback: BaseModule.Callback) {
        // onSuccess is called synchronously inside init, and there is no failure path.
        callback.onSuccess(
            NavigationItem(
                R.id.nav_road_conditions,
                800,
                R.string.road_conditions,
                R.drawable.ic_warning_black_24dp,
                RoadConditionsFragment::class.java
            )
        )
    }

    override fun getName(): String {
        return NAME
    }

    override fun getConfigFlag(): String {
        return CONFIG_FLAG
    }

    companion object {
        const val CONFIG_FLAG = "plugin_roadconditions_enabled"
        const val NAME = "Road conditions"
    }
}
