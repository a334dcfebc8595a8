/*
 * Shows a modal list of currency pairs and reports which one the user picks. CurrencyPairsDialog
 * turns each input pair into two tappable rows, one for each direction, and hands the same
 * callback to every row. A tap passes that row's two codes, while dismissing the dialog passes two
 * empty strings.
 */
package de.brarifen.android.currencycalculator.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

@Composable
fun CurrencyPairsDialog(currencyPairs: List<Pair<String, String>>, onDismissRequest: (currencyPair:String, currencyPairHistorical:String) -> Unit) {
    // Dismissing without choosing a row calls the callback with two empty strings, so the caller
    // sees empty values when nothing was selected.
    Dialog(onDismissRequest = { onDismissRequest("", "") }) {
        Surface(
            shape = MaterialTheme.shapes.medium,
            elevation = 8.dp
        ) {
            LazyColumn(modifier = Modifier
                .wrapContentHeight()
                .padding(16.dp)) { // content padding
                // Each pair gives two rows. For example, ("EUR", "USD") lists "EUR --> USD" and
                // then "USD --> EUR". An empty list shows an empty dialog.
                items(currencyPairs.toList()) { pair ->
                    CurrencyPairRow(
                        c1 = pair.first,
                        c2 = pair.second,
                        onDismissRequest  // Pass the onDismissRequest to the row
                    )
                    CurrencyPairRow(
                        c1 = pair.second,
                        c2 = pair.first,
                        onDismissRequest  // Pass the onDismissRequest to the row
                    )
                }
            }
        }
    }
}

@Composable
fun CurrencyPairRow(c1: String, c2: String, onDismissRequest: (currencyPair:String, currencyPairHistorical:String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp) // content padding
            .clickable(onClick = { onDismissRequest(c1, c2) }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1f lets the text fill the row's width so centring applies across the whole row.
        // maxLines keeps each label on one line.
        Text(text = "$c1 --> $c2",
            modifier = Modifier.weight(1f),
            fontSize = 35.sp,
            fontWeight = FontWeight.Light,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )

    }
}
