/*
 * Checks the currency calculator module. Its init stores the backend's EUR-based rates in shared
 * preferences. The calculator screen converts typed amounts with those rates, or with stored ones
 * when the backend cannot be reached. The dashboard card follows the stored ISK rate, and
 * CalculatorViewModel enforces its keypad rules. The screen tests wait for formatted amounts, each
 * prefixed with its currency's flag.
 */
package de.brarifen.android.currencycalculator

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import de.brarifen.WAIT_LIMIT_MS
import de.brarifen.android.currencycalculator.fragments.CurrencyCalcFragment
import de.brarifen.android.currencycalculator.model.CalculatorAction
import de.brarifen.android.currencycalculator.ui.CalculatorViewModel
import de.brarifen.app.activities.MainActivity
import de.brarifen.awaitMain
import de.brarifen.reportedNavigationItem
import de.brarifen.startBackend
import de.brarifen.startMainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CurrencyCalculatorTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val rates = """{"base":"EUR","rates":{"ISK":150.0,"USD":1.1,"GBP":0.85,"XYZ":2.0}}"""
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Rates are kept in this preferences file as floats under CURRENCY_ followed by the currency
     * code.
     */
    private val prefs get() = app.getSharedPreferences(app.packageName + ".CURRENCY", Context.MODE_PRIVATE)

    private fun showText(text: String) =
        compose.waitUntil(WAIT_LIMIT_MS) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun openCalculator(activity: MainActivity = startMainActivity().get()) {
        activity.switchContent(R.id.contentMain, CurrencyCalcFragment(), false)
        // The device is in the US, so the pair is ISK to USD.
        showText("🇮🇸 --> 🇺🇸")
    }

    /**
     * Presses keypad keys by their visible text, in the given order.
     */
    private fun type(vararg keys: String) = keys.forEach { compose.onNodeWithText(it).performClick() }

    @Test
    fun initStoresTheRatesAndReportsTheDrawerEntry() {
        startBackend(rates).use {
            assertEquals(CurrencyCalcFragment::class.java, reportedNavigationItem(CurrencyCalculator())!!.fragment)
            // The rate is written after init reports its entry, hence the wait, and it is stored
            // as the float 150.
            assertEquals(150f, awaitMain { prefs.all["CURRENCY_ISK"] })
            assertEquals(1.1f, prefs.getFloat("CURRENCY_USD", 0f))
        }
    }

    @Test
    fun calculatorConvertsAndThePairDialogChangesThePair() {
        val activity = startMainActivity().get() // before the backend, whose answers the dashboard's calls would take
        startBackend(rates).use {
            openCalculator(activity)
            type("1", "5", "0", "0")
            // 1500 ISK at 150 ISK per euro is 10 euros, and 10 times 1.1 gives 11.00 USD.
            showText("🇺🇸 11.00")
            compose.onNodeWithText("🇮🇸 --> 🇺🇸").performClick()
            // Choosing EUR to ISK keeps the typed 1500, now read as euros: 1500 times 150 gives
            // 225000.00.
            compose.onNodeWithText("🇪🇺 --> 🇮🇸").performClick()
            showText("🇪🇺 1500")
            showText("🇮🇸 225000.00")
        }
    }

    @Test
    fun withoutTheBackendTheCalculatorUsesTheStoredRates() {
        prefs.edit().putFloat("CURRENCY_ISK", 150f).putFloat("CURRENCY_USD", 1.1f).apply()
        // No server listens: the call fails at once.
        openCalculator()
        type("3", "0", "0")
        // The stored rates alone give 300 / 150 × 1.1 = 2.20.
        showText("🇺🇸 2.20")
    }

    @Test
    fun dashboardCardShowsTheStoredRateAndOpensTheCalculator() {
        val activity = startMainActivity().get()
        compose.onNodeWithText("In Country").performClick()
        // Before any rate is stored the card shows 1.00 ISK, and writing the preference updates it
        // without reopening the screen.
        showText("1.00 ISK")
        prefs.edit().putFloat("CURRENCY_ISK", 149.5f).apply()
        showText("149.50 ISK")
        compose.onNodeWithText("149.50 ISK").performClick()
        // Tapping the rate opens the calculator in the content area.
        awaitMain { activity.supportFragmentManager.findFragmentById(R.id.contentMain) as? CurrencyCalcFragment }
    }

    @Test
    fun keypadRules() {
        val viewModel = CalculatorViewModel().apply { state = state.copy(rate = 2.0) }
        fun press(vararg actions: CalculatorAction) = actions.forEach { viewModel.onAction(it) }
        // The first digit replaces the lone 0; a second point is ignored.
        press(CalculatorAction.Number(0), CalculatorAction.Number(1), CalculatorAction.Decimal, CalculatorAction.Number(5), CalculatorAction.Decimal)
        // number2 is number1 times the rate, formatted with two decimals: 1.5 × 2.0 = 3.00.
        assertEquals("1.5" to "3.00", viewModel.state.number1 to viewModel.state.number2)
        // At most nine characters.
        press(*Array(10) { CalculatorAction.Number(9) })
        // Starting from 1.5, which is three characters long, only six of the ten nines fit.
        assertEquals("1.5999999", viewModel.state.number1)
        // Deleting everything leaves 0; clearing resets both numbers.
        press(*Array(9) { CalculatorAction.Delete })
        // Nine deletions remove all nine characters.
        assertEquals("0" to "0.00", viewModel.state.number1 to viewModel.state.number2)
        press(CalculatorAction.Number(7), CalculatorAction.Clear)
        // After Clear, number2 reads 0 rather than the formatted 0.00.
        assertEquals("0" to "0", viewModel.state.number1 to viewModel.state.number2)
    }
}
