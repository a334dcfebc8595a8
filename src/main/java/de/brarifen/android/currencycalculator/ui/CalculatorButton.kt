package de.brarifen.android.currencycalculator.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One button of the calculator
 *
 * @param symbol Symbol to be shown as the button
 * @param modifier additional visual design
 * @param color background color of the button
 * @param style text style of the symbol
 * @param onLongClick action when the user long-clicks the button
 * @param onClick action when the user clicks the button
 */
@Composable
fun CalculatorButton(
    symbol: String,
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    style: TextStyle = TextStyle(),
    onLongClick: () -> Unit = {},
    onClick: () -> Unit
) {
    // Clip, background and click handling come before the caller's modifier. A size or padding
    // passed in is therefore applied inside the rounded, clickable area, not around it.
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(color)
            .combinedClickable(
                onLongClick = { onLongClick() },
                onClick = { onClick() }
            )
            .then(modifier)
    ) {
        // The explicit fontSize and color take precedence over the same fields in style. The
        // symbol is always 36 sp and white, and style only supplies the other attributes.
        Text(
            text = symbol,
            fontSize = 36.sp,
            color = Color.White,
            style = style
        )
    }
}
