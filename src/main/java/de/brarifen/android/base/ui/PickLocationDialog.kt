package de.brarifen.android.base.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.google.android.gms.maps.model.LatLng

/**
 * Similar to [PickLocationMap] but wrapped by a normal column
 * and having a close button in the upper right corner
 * @param location Setup location
 * @param zoom Setup zoom
 * @param onLocationPicked Action performed when a new location got picked
 * @param onFinished Action performed when the dialog should get closed (picking a location
 *  will also invoke this).
 */
@Composable
fun PickLocationDialog(modifier: Modifier = Modifier, location: LatLng, zoom: Float = 5f, onLocationPicked: (LatLng) -> Unit, onFinished: () -> Unit) {

    // The modifier parameter is never applied here, so callers cannot size or place the dialog
    // through it.
    Box(Modifier, contentAlignment = Alignment.TopStart) {
        Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            // weight(1f) lets the map take up the column's remaining height.
            PickLocationMap(Modifier.weight(1f), location, zoom, { loc : LatLng ->
                onLocationPicked(loc)
                // Picking a location always closes the dialog too, and the new location is passed
                // on before onFinished runs.
                onFinished()
            })

        }
        // The close icon is declared after the column, so inside the Box it is drawn above the map
        // at the top end. Its padding comes before size, so the 16dp inset sits outside the 48dp
        // tap area.
        Icon(Icons.Filled.Close, "Close", Modifier
            .clickable(onClick = {onFinished()})
            .align(Alignment.TopEnd)
            .padding(top = 16.dp, end = 16.dp)
            .size(48.dp), Color.Black)
    }
}
