package de.brarifen.android.currencycalculator.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.brarifen.android.currencycalculator.model.CalculatorAction
import de.brarifen.android.currencycalculator.model.CurrencyUtils

/**
 * The calculator: the entered amount and its conversion with their flags, a button that opens the
 * currency pair dialog, and the keypad.
 */
@Composable
fun MainScreen(viewModel: CalculatorViewModel) {
    val state = viewModel.state
    var choosePair by remember { mutableStateOf(false) }

    if (choosePair) {
        // The home currency paired with each currency the rates hold a flag for.
        val home = CurrencyUtils.flagToCode("ISK")
        val pairs = (viewModel.rates.rates.orEmpty().keys + "EUR").map { CurrencyUtils.flagToCode(it) }
            .filter { it != "ERR" && it != home }.distinct().map { home to it }
        CurrencyPairsDialog(pairs) { c1, c2 ->
            choosePair = false
            // Dismissing gives two empty strings: the pair stays.
            if (c1.isNotEmpty()) {
                viewModel.switchCurrencies(c1, c2)
                viewModel.calculate()
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = "${state.currency1} ${state.number1}", modifier = Modifier.fillMaxWidth(), fontSize = 40.sp, textAlign = TextAlign.End)
        Text(text = "${state.currency2} ${state.number2}", modifier = Modifier.fillMaxWidth(), fontSize = 40.sp, textAlign = TextAlign.End, color = Color.Gray)
        TextButton(onClick = { choosePair = true }, modifier = Modifier.fillMaxWidth()) {
            Text(text = "${state.currency1} --> ${state.currency2}", fontSize = 24.sp)
        }
        // Keys by row: label, width weight and action; the rows share the rest of the height.
        val keys = listOf(
            listOf(Triple("AC", 2f, CalculatorAction.Clear), Triple("⌫", 1f, CalculatorAction.Delete)),
            (7..9).map { Triple("$it", 1f, CalculatorAction.Number(it)) },
            (4..6).map { Triple("$it", 1f, CalculatorAction.Number(it)) },
            (1..3).map { Triple("$it", 1f, CalculatorAction.Number(it)) },
            listOf(Triple("0", 2f, CalculatorAction.Number(0)), Triple(".", 1f, CalculatorAction.Decimal)),
        )
        keys.forEach { row ->
            Row(modifier = Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { (symbol, weight, action) ->
                    CalculatorButton(
                        symbol = symbol,
                        modifier = Modifier.weight(weight).fillMaxHeight(),
                        color = if (action is CalculatorAction.Number) Color.DarkGray else Color(0xFFE65100),
                        onClick = { viewModel.onAction(action) }
                    )
                }
            }
        }
    }
}
