/*
 * Registers the currency calculator module with the host app. On init it starts an asynchronous
 * backend fetch of currency rates and caches each rate in private shared preferences. It then
 * reports the module's navigation entry to the callback without waiting for that fetch.
 */
package de.brarifen.android.currencycalculator

import android.app.Application
import android.content.Context
import android.util.Log
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.currencycalculator.fragments.CurrencyCalcFragment
import de.brarifen.android.currencycalculator.managers.BackendManager

class CurrencyCalculator : BaseModule {

    override fun init(app: Application, callback: BaseModule.Callback) {
        // fetch all currencies and rates, and store rates locally
        BackendManager(app.getString(R.string.backend_base_url)).getCurrencies({
            // The preferences file is the package name plus ".CURRENCY", the same file the
            // fragment passes to fromSharedPreferences when its own fetch fails.
            app.getSharedPreferences(app.packageName + ".CURRENCY", Context.MODE_PRIVATE).run {
                // Each rate becomes a float under "CURRENCY_" plus its key; a key "USD" is stored
                // as CURRENCY_USD. When rates is null nothing is written.
                it.rates?.forEach { (key, value) ->
                    edit()
                        .putFloat("CURRENCY_" + key, value)
                        .apply()
                }
            }
        }, {Log.e("MonaLisaApp", "Error fetching currency rates: " + it)})

        // This runs right after the fetch is started, so the menu entry is registered whether the
        // fetch succeeds or fails.
        callback.onSuccess(
            NavigationItem(
                R.id.nav_currency_calc,
                950,
                R.string.currency_calculator,
                R.drawable.ic_attach_money_black_24dp,
                CurrencyCalcFragment::class.java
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
        const val CONFIG_FLAG = "plugin_currencycalculator_enabled"
        const val NAME = "Currency calculator"
    }
}
