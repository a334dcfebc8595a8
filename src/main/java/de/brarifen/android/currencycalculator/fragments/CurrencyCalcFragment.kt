/*
 * Hosts the Compose calculator screen and seeds the shared view model with a rate from ISK to the
 * currency of the device locale's country. onCreate requests rates from the backend. On success
 * the response is stored as is; on failure a BackendCurrencyResponse("ISK") is filled from the
 * preferences cache that CurrencyCalculator writes. Both paths then call init to set the
 * currencies and rate. onPause logs an analytics event with the entered amount and the currency
 * pair.
 */
package de.brarifen.android.currencycalculator.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.BaseLocationAwareFragment
import de.brarifen.android.currencycalculator.R
import de.brarifen.android.currencycalculator.managers.BackendManager
import de.brarifen.android.currencycalculator.model.BackendCurrencyResponse
import de.brarifen.android.currencycalculator.model.CurrencyUtils
import de.brarifen.android.currencycalculator.ui.CalculatorViewModel
import de.brarifen.android.currencycalculator.ui.MainScreen
import java.util.Locale

class CurrencyCalcFragment : BaseLocationAwareFragment() {
    /**
     * viewModels() scopes the model to this fragment, so the screen state outlives view
     * recreation.
     */
    private val viewModel: CalculatorViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initialise an instance of backend manager
        // query it for conversion rates
        viewModel.locale = Locale.getDefault()

        BackendManager(getString(R.string.backend_base_url)).getCurrencies({
            viewModel.rates = it
            init(it)
        }, {
            Log.e("MonaLisaApp", "Problem fetching exchange rate", it)
            // create a default currency response and fetch from sharedprefs if we have it
            viewModel.rates = BackendCurrencyResponse("ISK")
            // This refers to the same object held by the view model, so filling it from
            // preferences also fills viewModel.rates.
            var rates = viewModel.rates
            // If the fragment has no context at this point, the default response is used without
            // cached rates.
            context?.applicationContext?.let { appContext ->
                rates.fromSharedPreferences(appContext.getSharedPreferences(appContext.packageName + ".CURRENCY", Context.MODE_PRIVATE))
            }
            init(viewModel.rates)
        })
    }

    /**
     * copy keeps the other state fields, such as number1, and replaces only the two currency codes
     * and the rate from ISK to the locale's currency.
     */
    private fun init(it: BackendCurrencyResponse) {
        viewModel.state = viewModel.state.copy(
            currency1 = CurrencyUtils.flagToCode("ISK"),
            currency2 = CurrencyUtils.flagToCode(CurrencyUtils.getCurrencyForCountry(viewModel.locale.country)),
            rate = it.getRate(
                "ISK",
                CurrencyUtils.getCurrencyForCountry(viewModel.locale.country)
            )
        )
    }

    override fun onResume() {
        setActionBarTitle(getString(R.string.currency_calculator))
        setScreenName(getString(R.string.currency_calculator))
        (requireActivity() as BaseActivity).setmCurrentSelectedMenuItemId(R.id.nav_currency_calc)
        super.onResume()
    }

    /**
     * The view is a ComposeView, and MainScreen reads and updates the same view model that
     * onCreate seeds.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            MaterialTheme {
                MainScreen(viewModel)
            }
        }
    }

    override fun onPause() {
        // The event label joins number1 and the currencies, for example "100 (ISK to EUR)".
        super.onPause()
        (activity as BaseActivity).gaTrackEvent(
            "CurrencyCalculator",
            "Finish",
            viewModel.state.number1 + " (" + viewModel.state.currency1 + " to " + viewModel.state.currency2 + ")"
        )
    }
}
