/*
 * Draws a row of round 8dp dots, one per page, filling the dot at selectedIndex with activeColor
 * and the rest with inactiveColor, both defaulting to app color resources.
 */
package de.brarifen.android.base.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import de.brarifen.android.base.R

@Composable
fun PagerIndicator(
    modifier: Modifier = Modifier,
    count: Int,
    selectedIndex: Int,
    activeColor: Color = colorResource(id = R.color.colorAccent),
    inactiveColor: Color = colorResource(id = R.color.colorPrimary)
) {

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {

        // With count 5 and selectedIndex 2, the third dot is active. A selectedIndex outside 0
        // until count leaves every dot inactive, and a count of zero or less draws nothing.
        // SpaceBetween spreads the dots only across the width that the caller's modifier gives the
        // row.
        for (i in 0 until count) {

            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(if (i == selectedIndex) activeColor else inactiveColor)
            )
        }
    }
}
