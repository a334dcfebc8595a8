/*
 * Registers the gas-station feature as a BaseModule. On init it hands the application context and
 * callback to a new RoomGasStationManager, and it reports a fixed name and config flag.
 */
package de.brarifen.android.gasvaktin

import android.app.Application
import android.content.Context

import de.brarifen.android.base.BaseModule
import de.brarifen.android.gasvaktin.managers.RoomGasStationManager

class Gasvaktin : BaseModule {

    override fun init(app: Application, callback: BaseModule.Callback) {
        // Application extends Context, so this cast always succeeds.
        val context = app as Context
        RoomGasStationManager(context).init(context, callback)
    }

    override fun getName(): String {
        return NAME
    }

    override fun getConfigFlag(): String {
        return CONFIG_FLAG
    }

    companion object {
        const val NAME = "GASVAKTIN"
        const val CONFIG_FLAG = "plugin_gasvaktin_enabled"
    }
}
