/*
 * Shows a clickable dashboard card with the stored exchange rate from one base currency to ISK,
 * and opens the currency calculator when tapped. The rate comes from a float in the app's private
 * preferences, which is turned into a flow and then into Compose state, so the card recomposes
 * whenever that value changes.
 */
package de.brarifen.android.currencycalculator.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.currencycalculator.R
import de.brarifen.android.currencycalculator.fragments.CurrencyCalcFragment
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun observePreferenceValue(sharedPreferences: SharedPreferences, key: String): State<Float> {
    // The initial value is read at once, so the first frame shows the stored rate rather than
    // waiting for the flow; a missing key yields 1f.
    return sharedPreferences.asFlow(key).collectAsState(initial = sharedPreferences.getFloat(key, 1f))
}

// Emits the current float stored under key and every later change to it.
fun SharedPreferences.asFlow(key: String): Flow<Float> = callbackFlow {
    // Only changes to the watched key are forwarded; changes to other keys in the same file are
    // ignored.
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, changedKey ->
        if (changedKey == key) {
            trySend(prefs.getFloat(key, 1f))
        }
    }
    registerOnSharedPreferenceChangeListener(listener)
    // The current value is sent after the listener is registered, so a write between reading and
    // registering is not lost; distinctUntilChanged drops any repeat of an equal value.
    trySend(getFloat(key, 1f))
    // This keeps the flow open until the collector is cancelled, then removes the listener so it
    // does not outlive the composable.
    awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
}.distinctUntilChanged()

@Composable
fun ExchangeRateDashboardCard(modifier: Modifier) {
    val context = LocalContext.current
    val activity = context as? BaseActivity
    // The preferences file name is the package name plus ".CURRENCY", and it is opened through the
    // application context.
    val sharedPreferences = context.applicationContext.getSharedPreferences("${context.applicationContext.packageName}.CURRENCY", Context.MODE_PRIVATE)

    // Takes the first entry of the list, so currency is "EUR".
    val currency = "EUR,CHF,USD,CAD".split(",").first()
    val rate by observePreferenceValue(sharedPreferences, "CURRENCY_ISK")
    // Two decimals in the default locale, so 142.3 becomes "142.30", or "142,30" in a German
    // locale.
    val priceInISK = String.format("%.2f", rate ?: 1f)

    Column(
        modifier = modifier
            .size(250.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFFF5F5F5))
            .clickable {
                // If the context is not a BaseActivity, both calls are skipped and the tap does
                // nothing; the second call throws if mCurrentFragment is null.
                activity?.navigateTo(CurrencyCalcFragment::class.java)
                activity?.switchContent(R.id.contentMain, activity.mCurrentFragment!!, true)
            },
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.currency_calculator),
                color = Color.Black,
                fontWeight = FontWeight.Bold
            )
        }
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The amount is fixed text and does not depend on the stored rate.
            Text(
                text = "1,00 $currency",
                color = Color.Gray,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "=",
                color = Color.Gray,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "$priceInISK ISK",
                color = Color.Gray,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
