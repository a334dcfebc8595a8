/*
 * Renders one place as a clickable card with an image, title, distance from the given location and
 * a localized description. A tap sends an analytics event through the host activity and then
 * passes the place id to onPlaceSelected. A long press sends its own event, calls onLongClick and
 * sets a remembered flag. The image URL is built from the app base URL string resource plus a
 * fixed places path and a ".jpg" extension, and Coil loads it asynchronously.
 */
package de.brarifen.android.tours.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.tours.R

/**
 * Must be composed inside a BaseActivity, because both click handlers log through it. The card
 * only reports taps through its callbacks; the caller decides what selection or a long press does.
 */
@Composable
fun PlaceCard(
    place: IPlace,
    locale: String,
    location: LatLng,
    onPlaceSelected: (Long) -> Unit,
    onLongClick: () -> Unit
) {
    // The cast fails with an exception if the host activity is missing or is not a BaseActivity,
    // so the card cannot be previewed or hosted elsewhere without changing this line.
    val activity = LocalActivity.current as BaseActivity
    // Remembered for as long as this card stays in the composition, so it survives recomposition
    // but starts as false again if the card is removed and added back. In this code it is only
    // ever set to true, by the long press.
    val isOnLongClick = remember { mutableStateOf(false) }

    //Card
    Card(
        modifier = Modifier
            .combinedClickable(
                onLongClick = {
                    activity.gaTrackEvent(
                        "Places",
                        "Placecard long click",
                        "User long clicked on placecard for ${place.name}"
                    )
                    //PlaceCard long click
                    onLongClick()
                    isOnLongClick.value = true
                },
                onClick = {
                    activity.gaTrackEvent(
                        "Places",
                        "Placecard click",
                        "User clicked on placecard for ${place.name}"
                    )
                    //PlaceCard click
                    onPlaceSelected(place.id)
                }
            )
            .padding(8.dp)
            .fillMaxWidth(),
        elevation = 4.dp
    ) {
        //Row
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            //Image
            Image(
                painter = rememberAsyncImagePainter(place.getImageUrl(stringResource(id = R.string.app_base_url), "/app/places/", ".jpg")),
                contentDescription = null,
                modifier = Modifier
                    .width(100.dp)
                    .height(100.dp)
                    .padding(2.dp),
                contentScale = ContentScale.Crop
            )
            //column 2
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                //title
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // A null title shows "N/A". The title is kept to one line without soft
                    // wrapping, so an overlong title is cut off with an ellipsis.
                    Text(text = place.title ?: "N/A",
                        modifier = Modifier
                            .padding(end = 8.dp),
                        style = MaterialTheme.typography.h6,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                    // The distance is divided by 1000 and labeled km, so it is treated as meters;
                    // for example, 1234 becomes "1.2". The format uses the default locale, so in a
                    // German locale the same value reads "1,2".
                    val distance = String.format("%.1f", place.getDistanceTo(location) / 1000.0)
                    // The text only takes the width it needs and is end-aligned; it sits to the
                    // right of the title in the same row.
                    Text(
                        text = "📍 $distance km",
                        modifier = Modifier
                            .wrapContentWidth()
                            .padding(end = 8.dp),
                        style = MaterialTheme.typography.body1,
                        softWrap = false,
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                //description
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // A null description for the locale shows nothing. The weight lets the text
                    // fill the rest of the row. Because soft wrapping is off, lines break only at
                    // explicit newlines, at most three lines are shown, and each is cut off with
                    // an ellipsis.
                    Text(text = place.getDescription(locale) ?: "",
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 8.dp),
                        style = MaterialTheme.typography.body1,
                        softWrap = false,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                }
            }
        }
    }
    // Reading the flag keeps the card recomposing when it changes
    isOnLongClick.value
}
