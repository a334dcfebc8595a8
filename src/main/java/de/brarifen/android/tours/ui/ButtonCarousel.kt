/*
 * Renders a horizontal, evenly spaced row of icon-and-label buttons, showing only the items whose
 * enabled flag is set. ButtonCarousel filters the list and hands each remaining item to
 * ButtonCarouselItem. That composable draws a 40dp black icon above a one-line label. On click, it
 * logs an analytics event through the hosting BaseActivity and then runs the item's own onClick.
 */
package de.brarifen.android.tours.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.brarifen.android.base.activities.BaseActivity

@Composable
fun ButtonCarousel(modifier : Modifier = Modifier, buttons : List<ButtonCarouselItem>) {
    LazyRow(modifier = modifier
        .fillMaxWidth()
        .padding(top = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly) {
        // Disabled items are dropped rather than shown greyed, so a list with none enabled renders
        // an empty row.
        items(buttons.filter{it.enabled}) { item ->
            ButtonCarouselItem(item)
        }
    }
}

@Composable
fun ButtonCarouselItem(item : ButtonCarouselItem) {
    // The cast fails unless the hosting activity is a BaseActivity.
    val context = LocalActivity.current as BaseActivity
    val italicWordModifier = Modifier
        .widthIn(min = 40.dp)
        .padding(8.dp)

    Column(modifier = italicWordModifier
        .clickable {
            // The tracking call runs before the item's callback, with the label text embedded in
            // the event message.
            context.gaTrackEvent("Places", "Button click", "User clicked button ${item.text}")
            item.onClick()
        }, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(painter = painterResource(id = item.icon), contentDescription = null, modifier = Modifier.size(40.dp), tint = Color.Black)
        // widthIn sets only a minimum, so long labels are cut to one line with an ellipsis when
        // space runs out.
        Text(text = item.text, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
}
