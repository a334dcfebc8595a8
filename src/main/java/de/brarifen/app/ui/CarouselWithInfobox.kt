/*
 * Stacks an info box, showing the globe drawable and the given title, above a horizontal carousel
 * of the given places, both aligned to the column's top start.
 */
package de.brarifen.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.base.ui.InfoBox
import de.brarifen.app.R

@Composable
fun CarouselWithInfobox(title: String, places: List<IPlace>) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        InfoBox(R.drawable.globe, title)

        HorizontalIPlaceCarousel(places = places)
    }
}
