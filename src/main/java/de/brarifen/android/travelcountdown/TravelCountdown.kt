/*
 * Registers the travel-countdown module: init runs one notification check through Notifier, then
 * reports the navigation entry for TravelPlannerFragment via callback.onSuccess, while getName and
 * getConfigFlag return the companion constants.
 */
package de.brarifen.android.travelcountdown

import android.app.Application

import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.travelcountdown.fragments.TravelPlannerFragment

class TravelCountdown : BaseModule {

    override fun init(app: Application, callback: BaseModule.Callback) {
        val notifier = Notifier(app);
        // fetchItemsAndNotify is called on every init, before onSuccess reports the navigation
        // item.
        notifier.fetchItemsAndNotify()

        callback.onSuccess(NavigationItem(R.id.nav_travelcountdown, 130, R.string.travel_countdown, R.drawable.ic_access_time_black_24dp, TravelPlannerFragment::class.java))
    }

    override fun getName(): String {
        return NAME
    }

    override fun getConfigFlag(): String {
        return CONFIG_FLAG
    }

    companion object {
        const val CONFIG_FLAG = "plugin_travelcountdown_enabled"
        const val NAME = "TravelCountdown"
    }

}
