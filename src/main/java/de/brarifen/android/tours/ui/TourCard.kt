package de.brarifen.android.tours.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.Image
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.tours.R
import de.brarifen.android.tours.model.Tour

/*
    Renders a single Tour card.

 */
@Composable
fun TourCard(
    tour: Tour,
    unlocked: Boolean,
    locale: String,
    location: LatLng,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {

    val context = LocalContext.current
    val activity = LocalActivity.current as BaseActivity
    val longPressed = remember { mutableStateOf(false) }

    // These three values are spread as separate arguments into tour.getImageUrl in this order: the
    // base URL from string resources, the tours path, then the file extension.
    val ss = arrayOf(
        stringResource(R.string.app_base_url),
        "/app/tours/",
        ".jpg"
    )
    // Long press always calls onLongClick and sets the longPressed flag, whether or not the tour
    // is unlocked. A normal tap depends on unlocked: an unlocked tour runs onClick and logs a
    // tracking event, and a locked one opens the checkout modal for the tour's iap_sku with 3 as
    // the second argument.
    Card(
        modifier = Modifier
            .combinedClickable(
                onLongClick = {
                    onLongClick()
                    longPressed.value = true
                },
                onClick = {
                    if (unlocked) {
                        // The caller's onClick runs before the tracking event is sent. The event
                        // label includes tour.name.
                        onClick()
                        activity.gaTrackEvent("Places", "Tourcard click", "User clicked on tourcard for ${tour.name}")
                    } else {
                        (context as BaseActivity).showCheckoutModal(tour.iap_sku!!, 3)
                    }
                }
            )
            .padding(8.dp)
            .fillMaxWidth(),
        elevation = 4.dp,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Coil loads the image asynchronously from the URL built from ss. It is scaled to the
            // card's full width, keeping its aspect ratio, inside a fixed 200dp height. With a
            // null contentDescription, accessibility services treat it as decorative.
            Image(
                painter = rememberAsyncImagePainter(tour.getImageUrl(*ss)),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                contentScale = ContentScale.FillWidth
            )

            Column(
                horizontalAlignment = Alignment.Start
            ) {
                // A null title is shown as "N/A". Long titles are cut to one line with an
                // ellipsis.
                Text(
                    text = tour.title ?: "N/A",
                    modifier = Modifier
                        .padding(end = 8.dp), // Add some padding
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.h6
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) gives the description all the row width left after the distance
                    // text, which is sized to its content. Long descriptions are cut after two
                    // lines with an ellipsis.
                    Text(
                        text = tour.getDescription(locale),
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 8.dp),
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.body1
                    )

                    // The value from getDistanceTo is divided by 1000 and rounded to one decimal
                    // for the km label, so 12345 becomes "12.3 km". String.format uses the default
                    // locale, so some locales show a comma as the decimal separator.
                    Text(
                        text = "\uD83D\uDCCD ${"%.1f".format(tour.getDistanceTo(location) / 1000.0)} km",
                        modifier = Modifier
                            .wrapContentWidth()
                            .padding(end = 8.dp), // Add some padding
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.body1,
                    )
                }
            }
        }
    }
    if (longPressed.value) {
    }
}
