/*
 * Models calculator input events as a closed set: digit entry, clear, delete and decimal point.
 */
package de.brarifen.android.currencycalculator.model

sealed class CalculatorAction {
    data class Number(val number: Int): CalculatorAction()
    object Clear: CalculatorAction()
    object Delete: CalculatorAction()
    object Decimal: CalculatorAction()
}
