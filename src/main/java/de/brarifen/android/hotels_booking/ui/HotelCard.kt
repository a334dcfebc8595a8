/*
 * Draws one hotel as a clickable Material card. A cropped photo band sits on top. Beneath it, a
 * single row holds an optional favourite star, the hotel name, and a text with the review score
 * and the distance from the given location.
 */
package de.brarifen.android.hotels_booking.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.hotels_booking.R
import de.brarifen.android.hotels_booking.model.BookingHotel

/**
 * One hotel of the result list: photo, name, review score and distance from [location]; a star
 * marks a favourite. A tap calls [onClick].
 */
@Composable
fun HotelCard(hotel: BookingHotel, location: LatLng, isFav: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the 8 dp margin around the card also responds to taps.
    Card(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(8.dp)
            .fillMaxWidth(),
        elevation = 4.dp
    ) {
        Column {
            Image(
                painter = rememberAsyncImagePainter(hotel.getImageUrl()),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(150.dp),
                contentScale = ContentScale.Crop
            )
            Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                if (isFav) {
                    Icon(Icons.Filled.Star, contentDescription = stringResource(R.string.hotel_favourite),
                        tint = colorResource(R.color.colorAccent))
                }
                // A null name shows as an empty string. weight(1f) gives the name all the width
                // the star and the score text leave over, and a long name is cut with an ellipsis
                // on one line.
                Text(
                    text = hotel.name ?: "",
                    modifier = Modifier.weight(1f).padding(horizontal = 4.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.h6
                )
                // The distance is divided by 1000 and shown with one decimal, so 1234.0 becomes
                // 1.2. format uses the default locale, so the decimal separator may be a comma.
                Text("★ ${hotel.hotel_data.review_score}  \uD83D\uDCCD ${"%.1f".format(hotel.getDistanceTo(location) / 1000.0)} km")
            }
        }
    }
}
