/*
 * Calls a module's init with a callback that stores whichever report arrives. It then drives the
 * main looper until a report is set, so modules that report later work as well as ones that report
 * during the call.
 */
package de.brarifen

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem

/** Runs the module's init and gives what it reported, "success" or "failure", with its drawer entry. */
fun initModule(module: BaseModule, app: Application): Pair<String, NavigationItem?> {
    var result: Pair<String, NavigationItem?>? = null
    module.init(app, object : BaseModule.Callback {
        // A later report would overwrite an earlier one, but awaitMain returns as soon as the
        // first one is set.
        override fun onSuccess(item: NavigationItem?) { result = "success" to item }
        override fun onFailure(item: NavigationItem?) { result = "failure" to item }
    })
    return awaitMain { result }
}

/** Runs [module]'s init as the start does and gives the drawer entry it reported (null if none). */
fun reportedNavigationItem(module: BaseModule): NavigationItem? =
    initModule(module, ApplicationProvider.getApplicationContext()).second
