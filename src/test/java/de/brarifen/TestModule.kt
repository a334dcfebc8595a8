package de.brarifen

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem

/** Runs [module]'s init as the start does and gives the drawer entry it reported at once (null if none). */
fun reportedNavigationItem(module: BaseModule): NavigationItem? {
    var item: NavigationItem? = null
    module.init(ApplicationProvider.getApplicationContext<Application>(), object : BaseModule.Callback {
        override fun onSuccess(navigationItem: NavigationItem?) { item = navigationItem }
        override fun onFailure(navigationItem: NavigationItem?) {}
    })
    return item
}
