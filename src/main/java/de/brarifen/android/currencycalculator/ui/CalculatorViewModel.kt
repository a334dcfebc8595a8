package de.brarifen.android.currencycalculator.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import de.brarifen.android.currencycalculator.model.BackendCurrencyResponse
import de.brarifen.android.currencycalculator.model.CalculatorAction
import de.brarifen.android.currencycalculator.model.CalculatorState
import de.brarifen.android.currencycalculator.model.CurrencyUtils
import java.util.Locale

class CalculatorViewModel : ViewModel() {

    companion object{
        /**
         * Counts every character of number1, including a decimal point, so "1234567.8" already
         * reaches the limit.
         */
        private const val MAX_NUM_LENGTH = 9
    }

    var state by mutableStateOf(CalculatorState())
    var rates by mutableStateOf(BackendCurrencyResponse())
    lateinit var locale: Locale

    /**
     * Changes the current state according to the given action.
     * Deleting deletes the last number of the top number, or the last number of the number if the previous term was left empty.
     * Clears all to "0"
     * If the number has less than 7 digits, it adds a decimal point.
     * Whenever a new number is entered, the bottom number is recalculated
     */
    fun onAction(action: CalculatorAction) {
        when (action) {
            is CalculatorAction.Number -> enterNumber(action.number)
            is CalculatorAction.Delete -> delete()
            is CalculatorAction.Clear -> clear()
            is CalculatorAction.Decimal -> enterDecimal()
        }
    }

    /**
     * Enters a number into the state
     *
     * @param number number to be added to the number
     */
    private fun enterNumber(number: Int) {
        // Input beyond the maximum length is dropped silently and the converted value stays
        // unchanged.
        if(state.number1.length >= MAX_NUM_LENGTH){return}
        // A lone "0" is a placeholder, so the first digit replaces it instead of giving "05".
        if(state.number1 == "0"){
            state = state.copy(number1 = "")
        }
        state = state.copy(number1 = state.number1 + number)
        calculate()
    }

    /**
     * Deletes the last digit of the number involved in the operation
     */
    private fun delete() {
        if(state.number1.isNotBlank()){
            state = state.copy(number1 = state.number1.dropLast(1))
        } else if (state.number2.isNotBlank()){
            state = state.copy(number2 = state.number2.dropLast(1))
        }
        // number1 is never left blank. Deleting its last digit turns it back to "0", so
        // calculate() can still parse it.
        if(state.number1.isBlank()) {
            state = state.copy(number1 = "0")
        }
        calculate()
    }

    /**
     * Clears all entered fields
     */
    private fun clear(){
        // number2 is reset directly because calculate() is not called here.
        state = state.copy(number1 = "0", number2 = "0")
    }

    /**
     * Adds a decimal point to one of the two entered numbers
     */
    private fun enterDecimal() {
        // A decimal point is only added while number1 is shorter than 7 characters, which leaves
        // room for decimals within the maximum length.
        if(state.number1.length < 7){
            // number1 already has a point or is blank, so the point goes to number2 when that has
            // none yet.
            if(state.number1.contains(".") || state.number1.isBlank()) {
                if (!state.number2.contains(".") && state.number2.isNotBlank()) {
                    state = state.copy(number2 = state.number2 + ".")
                }
            } else {
                state = state.copy(number1 = state.number1 + ".")
            }
        }
    }

    /**
     * Calculates the second number from the first one with the rate between the given currencies
     */
    fun calculate(){
        // A number ending in a point, such as "12.", still parses. Input that fails to parse
        // leaves number2 unchanged.
        val firstNumber: Double? = state.number1.toDoubleOrNull()
        if (firstNumber != null){
            val result = firstNumber*state.rate
            // Locale.US keeps '.' as the decimal separator whatever the device locale is. For
            // example, 12.5 * 1.1 gives "13.75".
            val formatted = String.format(Locale.US, "%.2f", result)
            state = state.copy(number2 = formatted)
        }
    }

    /**
     * Sets both currencies and the rate between them
     */
    fun switchCurrencies(c1: String, c2: String){
        // c1 and c2 are flags. flagToCode turns them into currency codes, or "ERR" if a flag is
        // not supported, before the rate lookup.
        state = state.copy(currency1 = c1, currency2 = c2,
            rate = rates.getRate(CurrencyUtils.flagToCode(c1), CurrencyUtils.flagToCode(c2)))
    }
}
