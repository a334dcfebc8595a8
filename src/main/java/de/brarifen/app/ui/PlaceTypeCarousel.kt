/*
 * Shows a horizontally scrolling row of place-type tiles. Tapping a tile opens a ToursFragment for
 * that type. PlaceTypeCarousel lays out the row and hands each entry to PlaceTypeCarouselItem,
 * which draws an icon and a one-line label. On click it puts the type id into the fragment's
 * arguments, reports an event and asks the hosting activity to switch the main content.
 */
package de.brarifen.app.ui

import android.os.Bundle
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.tours.fragments.ToursFragment
import de.brarifen.app.R

@Composable
fun PlaceTypeCarousel(
    modifier: Modifier = Modifier,
    places: List<PlaceType>
) {
    // Only tiles in view are composed, with 8dp between neighbours; an empty list gives an empty
    // row.
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(places) { placeType ->
            PlaceTypeCarouselItem(placeType)
        }
    }
}

@Composable
fun PlaceTypeCarouselItem(
    type: PlaceType
) {
    val context = LocalContext.current
    // Navigation goes through the hosting activity, if it is a BaseActivity
    val activity = context as? BaseActivity

    // Padding after size leaves 64dp of the 80dp tile for the 40dp icon and the label.
    Column(
        modifier = Modifier
            .size(80.dp)
            .padding(8.dp)
            .clickable {
                // A new fragment and Bundle are built on every tap.
                val fragment = ToursFragment()
                val data = Bundle()
                data.putInt("PLACE_TYPE", type.typeId)
                fragment.arguments = data
                // With no BaseActivity host, tracking and navigation are both skipped and the
                // fragment goes unused.
                activity?.gaTrackEvent(
                    "Dashboard",
                    "Open",
                    "Opened place type ${type.typeId} (${type.text}) map"
                )
                activity?.switchContent(R.id.contentMain, fragment, true)
            },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // A null contentDescription leaves the label as the only text for accessibility.
        Icon(
            painterResource(type.icon),
            modifier = Modifier.size(40.dp),
            contentDescription = null,
            tint = Color.Black
        )
        // A long label stays on one line and ends in an ellipsis.
        Text(
            text = type.text,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}
