/*
 * Renders one place as a tappable card with a thumbnail, its name and description with HTML markup
 * removed, and its distance in km from the travel stop currently selected in the view model. A tap
 * only calls onClick. A long press calls onLongClick and then sets a local flag that opens a
 * dialog hosting IPlaceDialogSurface. The dialog's own dismissal and the close callback handed to
 * that surface both clear the same flag.
 */
package de.brarifen.android.travelcountdown.ui

import android.text.Html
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.rememberAsyncImagePainter
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.travelcountdown.R
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

@Composable
fun IPlaceCard(
    place: IPlace,
    lang: String,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    viewModel: TravelPlannerViewModel
) {
    // The flag survives recomposition through remember but belongs to this card instance, so each
    // card opens its own dialog, and the flag resets if the card leaves the composition.
    var showDialog by remember { mutableStateOf(false) }

    Card(
        modifier = Modifier
            .combinedClickable(
                onClick = onClick,
                onLongClick = {
                    onLongClick()
                    showDialog = true
                }
            )
            .padding(8.dp)
            .fillMaxWidth(),
        elevation = 4.dp
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = rememberAsyncImagePainter(place.getImageUrl(
                    stringResource(id = R.string.app_base_url),
                    "/app/places/",
                    ".jpg")
                ),
                contentDescription = place.name,
                modifier =
                Modifier
                    .width(90.dp)
                    .height(50.dp)
                    .padding(4.dp),
                contentScale = ContentScale.Fit
            )

            Column {
                // Parsing with FROM_HTML_MODE_LEGACY and calling toString strips tags and resolves
                // entities, so only plain text reaches the single ellipsized line.
                val plainName = Html.fromHtml(place.name, Html.FROM_HTML_MODE_LEGACY).toString()
                Text(
                    text = plainName,
                    modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.h6
                )

                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    val description =
                        Html.fromHtml(
                            place.getDescription(lang),
                            Html.FROM_HTML_MODE_LEGACY
                        ).toString()
                    // Both texts in this row use weight(1f) and so get equal halves of the width.
                    // A long description is cut with an ellipsis rather than pushing the distance
                    // out of view.
                    Text(
                        text = description,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 8.dp, end = 8.dp),
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.overline
                    )

                    // The value from getDistanceTo is divided by 1000.0 and rounded to one
                    // decimal, so 12345 becomes 12.3. String.format uses the default locale, so
                    // the separator may be a comma.
                    val distance =
                        String.format("%.1f", place.getDistanceTo(viewModel.selectedTravelStop.value.location) / 1000.0)
                    val distanceText = "\uD83D\uDCCD $distance km"
                    Text(
                        text = distanceText,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 8.dp, end = 8.dp),
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.overline
                    )
                }
            }
        }
    }

    // The dialog is composed only while the flag is true. onDismissRequest, triggered by a back
    // press or an outside tap, clears the flag and removes the dialog.
    if (showDialog) {
        Dialog(
            onDismissRequest = { showDialog = false }
        ) {
            Surface(shape = MaterialTheme.shapes.medium, elevation = 8.dp) {
                Column(
                    modifier = Modifier.padding(4.dp)
                ) {
                    // Display more details about the place
                    IPlaceDialogSurface(place, viewModel.lang, viewModel.selectedTravelStop.value.location) { showDialog = false }
                }
            }
        }
    }
}
