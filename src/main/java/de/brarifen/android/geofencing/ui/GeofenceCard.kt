/*
 * Renders a fence as a card showing its name and its distance from a given location, and opens a
 * dialog for that fence when the card is tapped or long-pressed. Either gesture first runs the
 * caller's callback, then sets a local flag that makes GeofenceCardDialog appear below the card.
 * The dialog's own onClick is the only thing that clears the flag again.
 */
package de.brarifen.android.geofencing.ui

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.geofencing.R
import de.brarifen.android.geofencing.fragments.GeofencingFragmentViewModel
import de.brarifen.android.geofencing.model.Fence

@Composable
fun GeofenceCard(viewModel: GeofencingFragmentViewModel,
                 fence: Fence,
                 location: LatLng,
                 onClick: () -> Unit,
                 onLongClick: () -> Unit) {
    // Kept with remember so it survives recomposition; it starts false, so a freshly composed card
    // shows no dialog.
    var showDialog by remember{mutableStateOf(false)}
    // combinedClickable is applied before padding, so the 8dp margin around the card also responds
    // to taps and long presses.
    Card(
        modifier = Modifier
            .combinedClickable(
                onClick = {
                    onClick()
                    showDialog = true
                },
                onLongClick = {
                    onLongClick()
                    showDialog = true
                }
            )
            .padding(8.dp)
            .fillMaxWidth(),
        elevation = 4.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed 90 by 50dp box holds the icon; a null contentDescription leaves it out of
            // accessibility announcements.
            Icon(
                modifier = Modifier
                    .width(90.dp)
                    .height(50.dp)
                    .padding(4.dp),
                painter = painterResource(id = R.drawable.ic_my_location_black_24dp),
                contentDescription = null,
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title is cut to one line with an ellipsis, so a long name cannot push the
                // distance row down.
                Text(
                    modifier = Modifier.padding(8.dp, 0.dp, 8.dp, 0.dp),
                    text = fence.name,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.h6
                )
                // Both texts in this row have weight 1f with fill, so each gets exactly half the
                // width whatever their length.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        modifier = Modifier
                            .weight(1f, true)
                            .padding(8.dp, 0.dp, 8.dp, 0.dp),
                        text = fence.name,
                        textAlign = TextAlign.Start,
                        style = MaterialTheme.typography.overline,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // The distance is computed on every recomposition from a new LatLng holding
                    // the same coordinates as location, and is prefixed with a fixed symbol.
                    Text(
                        modifier = Modifier
                            .weight(1f, true)
                            .padding(8.dp, 0.dp, 8.dp, 0.dp),
                        text = "\uD83D\uDCCD ${fence.getDistanceFrom(LatLng(location.latitude, location.longitude))}",
                        textAlign = TextAlign.End,
                        style = MaterialTheme.typography.overline,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }
    // The dialog is composed only while the flag is true; isNew = false marks it as working on
    // this existing fence, and its onClick resets the flag to close it.
    if (showDialog) GeofenceCardDialog(
        fence,
        isNew = false,
        location,
        viewModel,
        onClick = {showDialog = false})
}
