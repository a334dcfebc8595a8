/*
 * Registers a module with the base framework under a fixed name and config flag; init builds a
 * Room-backed manager and passes it the callback, which that manager signals when its backend
 * fetch ends.
 */
package de.brarifen.android.aerslabelgir

import android.app.Application
import de.brarifen.android.aerslabelgir.managers.RoomAerslabelgirManager
import de.brarifen.android.base.BaseModule

class Aerslabelgir : BaseModule {

    override fun init(app: Application, callback: BaseModule.Callback) {
        val manager = RoomAerslabelgirManager(app)
        manager.init(app, callback)
    }

    override fun getName(): String {
        return NAME
    }

    override fun getConfigFlag(): String {
        return CONFIG_FLAG
    }

    companion object {
        const val NAME: String = "Aerslabelgir"
        const val CONFIG_FLAG: String = "plugin_aerslabelgir_enabled"
    }

}
