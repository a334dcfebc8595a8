package de.brarifen.android.currencycalculator.model

/**
 * Immutable snapshot of two amounts as strings, their currency symbols and their rate.
 */
data class CalculatorState(
    val number1: String = "0",
    val number2: String = "0",
    val currency1: String = "💵",
    val currency2: String = "💵",
    val rate: Double = 1.0,
)
