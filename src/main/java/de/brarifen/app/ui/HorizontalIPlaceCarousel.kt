/*
 * Renders a horizontally scrolling row of place cards, each with a remote image and a one-line
 * name. HorizontalIPlaceCarousel builds one IPlaceCarouselItem per list entry by index. Each item
 * picks its tap action from the runtime type of its place: a Place opens ToursFragment inside
 * MainActivity, a BookingHotel or Experience with a URL hands that URL to an external viewer, and
 * any other type opens its URL in a WebViewFragment. Tracking and in-app navigation happen only
 * when the hosting context is a MainActivity.
 */
package de.brarifen.app.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter

import de.brarifen.android.base.fragments.WebViewFragment
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.tours.fragments.ToursFragment
import de.brarifen.android.tours.model.Experience
import de.brarifen.android.tours.model.Place
import de.brarifen.app.R
import de.brarifen.app.activities.MainActivity

@Composable
fun HorizontalIPlaceCarousel(
    modifier: Modifier = Modifier,
    places: List<IPlace>,
) {

    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // With no key given, items are identified by position, so inserting or reordering places
        // shifts state between cards by index.
        items(places.size) { index ->
            IPlaceCarouselItem(
                place = places[index],
            )
        }
    }
}

@Composable
fun IPlaceCarouselItem(
    place: IPlace,
) {
    val context = LocalContext.current
    // The as? cast yields null under any other host, so every activity?. call below does nothing
    // there; the external-viewer branch still launches because it uses context directly.
    val activity = context as? MainActivity

    // getImageUrl receives the base URL resource plus a fixed folder and file extension; its
    // result is the model for the image loader below.
    val placeImageUrl = place.getImageUrl(
        stringResource(R.string.app_base_url),
        "/app/places/",
        ".jpg",
    )

    Column(
        modifier = Modifier
            .size(220.dp)
            .padding(8.dp)
            .clickable {
                when (place) {
                    is Place -> {
                        // The fragment is handed a bundle with PLACE_TYPE 1 and this place's id
                        // before being shown.
                        val toursFragment = ToursFragment().apply {
                            arguments = Bundle().apply {
                                putInt("PLACE_TYPE", 1)
                                putLong("PLACE_ID", place.id)
                            }
                        }
                        activity?.gaTrackEvent("Dashboard", "Open", "Opened place ${place.name}")
                        activity?.switchContent(R.id.contentMain, toursFragment, true)
                    }
                    is BookingHotel, is Experience -> {
                        // A null or empty url only logs a warning, with no tracking and no
                        // navigation.
                        if (place.url.isNullOrEmpty()) {
                            Log.w("MonaLisaApp", "Unknown IPlace type")
                        }
                        else {
                            val url = Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse(place.url)
                            }
                            activity?.gaTrackEvent("Dashboard", "Open", "Opened ${place.name}")
                            // When no installed app handles the VIEW intent, the exception is
                            // caught and the tap ends there, after the event has already been
                            // tracked.
                            try {
                                context.startActivity(url)
                            } catch (e: ActivityNotFoundException) {
                            }
                        }
                    }
                    else -> {
                        // Every remaining IPlace type ends here, and place.url goes straight to
                        // WebViewFragment.newInstance.
                        activity?.gaTrackEvent("Dashboard", "Open", "Opened ${place.name}")
                        activity?.switchContent(
                            R.id.contentMain,
                            WebViewFragment.newInstance(place.url, true),
                            true
                        )

                    }
                }
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Coil loads placeImageUrl asynchronously, showing the square placeholder both while
        // loading and on failure, cropped to 180dp inside the 220dp card.
        Image(
            painter = rememberAsyncImagePainter(
                model = placeImageUrl,
                placeholder = painterResource(R.drawable.placeholder_square),
                error = painterResource(R.drawable.placeholder_square),
            ),
            contentDescription = null,
            modifier = Modifier.size(180.dp),
            contentScale = ContentScale.Crop,
        )

        // A null name shows empty text; otherwise the name is passed through fromHtml and cut to
        // one line with an ellipsis.
        Text(
            text = place.name?.fromHtml() ?: "",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
