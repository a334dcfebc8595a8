/*
 * Keeps one reusable composable lambda that draws the material shopping cart icon, labelled Action
 * for accessibility services.
 */
package de.brarifen.android.hotels_booking.ui

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.runtime.Composable

@Suppress("unused")
internal object ComposableSingletonsHotelDetailScreen {
    val shoppingCartIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ShoppingCart, contentDescription = "Action")
    }
}
