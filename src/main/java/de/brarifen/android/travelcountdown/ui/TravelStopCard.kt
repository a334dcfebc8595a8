/*
 * Draws one travel stop as a clickable card that shows an image, the stop's name, its date and its
 * list of stops, and opens a dialog on long press. A single remembered flag decides whether the
 * dialog is composed. The long-click handler sets the flag, and both the dialog's dismiss request
 * and the callback passed to TravelStopDialogSurface clear it. The caller's onLongClick runs
 * before the flag is set, and a plain click only forwards to onClick. The view model is not read
 * here; it is handed through to the dialog content.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import de.brarifen.android.travelcountdown.R
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel
import de.brarifen.android.travelcountdown.model.TravelStop
import java.time.format.DateTimeFormatter

@Composable
fun TravelStopCard(
    stop: TravelStop,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    viewModel: TravelPlannerViewModel,
) {
    // Kept by remember across recompositions, so the dialog stays open while the card redraws; the
    // flag starts again at false if the card leaves composition.
    var showDialog by remember { mutableStateOf(false) }

    Card(
        modifier = Modifier
            .combinedClickable(
                onLongClick = {
                    onLongClick()
                    showDialog = true
                },
                onClick = onClick
            )
            .padding(8.dp)
            .fillMaxWidth(),
        elevation = 4.dp
    ) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This row and the date text each take weight 1f, so the name side and the date
                // side split the width in half. The one-line ellipsis on the name keeps a long
                // name from pushing into the date.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.city),
                        contentDescription = stop.name,
                        modifier = Modifier
                            .width(50.dp)
                            .height(50.dp)
                            .padding(4.dp),
                        contentScale = ContentScale.Fit
                    )
                    Text(
                        text = stop.name,
                        modifier = Modifier.padding(
                            start = 8.dp,
                            end = 8.dp
                        ),
                        style = MaterialTheme.typography.h6,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                // When dateAsDate() returns null, the date column shows an empty string but still
                // keeps its half of the row. Otherwise the date is shown in ISO year-month-day
                // form.
                val travelDate =
                    stop.dateAsDate()?.format(DateTimeFormatter.ISO_LOCAL_DATE) ?: ""
                Text(
                    text = travelDate,
                    textAlign = TextAlign.End,
                    style = MaterialTheme.typography.h6,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 8.dp, end = 8.dp),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Limited to two lines, so a long stop list is cut off with an ellipsis instead of
                // growing the card's height.
                Text(
                    text = stop.allStops(),
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.overline,
                    modifier = Modifier.padding(4.dp),
                )
            }
        }
    }

    // Composed only while the flag is true; a back press or a tap outside calls onDismissRequest,
    // which hides it.
    if (showDialog) {
        Dialog(onDismissRequest = { showDialog = false }) {
            Surface(
                shape = MaterialTheme.shapes.medium,
                elevation = 8.dp
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // The third argument is the close callback, which lets the dialog content hide
                    // itself by clearing the same flag.
                    TravelStopDialogSurface(
                        stop,
                        viewModel,
                        { showDialog = false }
                    )
                }
            }
        }
    }
}
