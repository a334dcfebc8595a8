/*
 * Shows one City's sunrise and sunset side by side: the left column has a sunrise icon above the
 * text of item.rise(), and the right a sunset icon above item.set(). The outer Column wraps a
 * single Row, whose two weighted columns split the width evenly.
 */
package de.brarifen.android.weather.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.brarifen.android.weather.R
import de.brarifen.android.weather.model.City

@Composable
fun SunriseSunsetWidget(item: City) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        // Both children take weight 1f, so they use up all the row width and SpaceEvenly has no
        // space left to share out.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically) {
            // sunrise
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally) {
                // Tint Color.Unspecified draws the drawable in its own colors instead of the
                // default content color. The size modifier fixes the icon at 100dp square.
                Icon(
                    painter = painterResource(R.drawable.sunrise),
                    contentDescription = "Sunrise",
                    modifier = Modifier.size(100.dp),
                    tint = Color.Unspecified
                )
                // The text is just the toString() of whatever rise() returns, so the shown format
                // depends wholly on that type.
                Text(
                    text = item.rise().toString(),
                    style = MaterialTheme.typography.subtitle1
                )
            }
            // sunset
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    painter = painterResource(R.drawable.sunset),
                    contentDescription = "Sunset",
                    modifier = Modifier.size(100.dp),
                    tint = Color.Unspecified
                )
                // This mirrors the sunrise text with the same style, so both columns line up.
                Text(
                    text = item.set().toString(),
                    style = MaterialTheme.typography.subtitle1
                )
            }
        }
    }
}
