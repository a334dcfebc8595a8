/*
 * Keeps two composable lambdas that draw the filled down and up arrow icons, held once in an
 * object so every caller shares the same instances.
 */
package de.brarifen.android.hotels_booking.ui

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable

@Suppress("unused")
internal object ComposableSingletonsHotelSearchScreen {
    /**
     * Draws the down arrow, labelled Decrease for accessibility services.
     */
    val decreaseIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.KeyboardArrowDown, contentDescription = "Decrease")
    }
    val increaseIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.KeyboardArrowUp, contentDescription = "Decrease")
    }
}
