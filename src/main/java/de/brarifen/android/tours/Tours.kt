/*
 * Registers the tours module: init first calls the app manager's init twice, with "1" and then
 * "2", and then hands the callback a navigation entry that opens ToursFragment.
 */
package de.brarifen.android.tours

import android.app.Application
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.tours.fragments.ToursFragment

class Tours : BaseModule {
    /**
     * The Application must be a BaseApp with a non-null manager; otherwise the cast or !! throws
     * before the callback runs.
     */
    override fun init(app: Application, callback: BaseModule.Callback) {
        (app as BaseApp).manager!!.init(app, "1")
        app.manager!!.init(app, "2")

        callback.onSuccess(
            NavigationItem(
                R.id.nav_tours,
                100,
                R.string.tours,
                R.drawable.ic_map_black_24dp,
                ToursFragment::class.java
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
        const val CONFIG_FLAG = "plugin_tours_enabled"
        const val NAME = "Tours"
    }
}
