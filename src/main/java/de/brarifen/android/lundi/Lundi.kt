/*
 * Registers this module with the base app: getName and getConfigFlag return fixed constants, and
 * init builds one drawer entry (sorting order 110) that opens LundiFragment and hands it back
 * through the callback.
 */
package de.brarifen.android.lundi

import android.app.Application
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.lundi.fragments.LundiFragment

/**
 * Define main plugin class
 */
class Lundi : BaseModule {
    override fun getName(): String {
        return NAME
    }

    override fun getConfigFlag(): String {
        return CONFIG_FLAG
    }

    override fun init(app: Application, callback: BaseModule.Callback) {
        // create a navigation item
        // ID, sortingOrder, titleId, iconId, fragmentClass
        val navItem = NavigationItem(R.id.nav_lundi, 110, R.string.lundi, R.drawable.baseline_auto_awesome_24,
            LundiFragment::class.java);
        // init only ever calls onSuccess, and does so synchronously before returning.
        callback.onSuccess(navItem);
    }

    companion object {
        const val NAME = "Lundi"
        const val CONFIG_FLAG = "plugin_lundi_enabled"
    }
}
