/*
 * Declares a pluggable module whose name and config flag are fixed constants; init builds one
 * navigation entry that opens AuroraFragment and hands it to the caller through the callback.
 */
package de.brarifen.android.aurora

import android.app.Application
import de.brarifen.android.aurora.fragments.AuroraFragment
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem

class Aurora: BaseModule {
    companion object {
        const val NAME = "Aurora"
        const val CONFIG_FLAG = "plugin_aurora_enabled"
    }

    override fun getName(): String {
        return NAME
    }

    override fun getConfigFlag(): String {
        return CONFIG_FLAG
    }

    override fun init(app: Application, callback: BaseModule.Callback) {
        val navigationItem = NavigationItem(
            R.id.nav_aurora,
            111,
            R.string.aurora,
            R.drawable.aurora,
            AuroraFragment::class.java
        )
        // Success is reported synchronously on every init call, and this module has no failure
        // path.
        callback.onSuccess(navigationItem)
    }
}
