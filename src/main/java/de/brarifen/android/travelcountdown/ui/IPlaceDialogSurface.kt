/*
 * Renders one place as a card with a cropped header image, the name, the distance from the given
 * location, a globe that opens the place's web link, a short description, and a slider when there
 * are several pictures. Header and slider image URLs are built from the same three parts, passed
 * as varargs. A close icon sits over the card's top-right corner and only calls onClick, so the
 * caller decides what closing does.
 */
package de.brarifen.android.travelcountdown.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.base.ui.ImageSlider
import de.brarifen.android.travelcountdown.R

/**
 * Every value is read from item on each recomposition; lang selects the description text, and loc
 * is the reference point for the distance.
 */
@Composable
fun IPlaceDialogSurface(
    item: IPlace,
    lang: String,
    loc: LatLng,
    onClick: () -> Unit
) {
    // The context is read here during composition because the click lambda below is not composable
    // and cannot read LocalContext itself.
    val ctx = LocalContext.current

    // Base URL, path and file extension used to build the place image URLs
    val imgUrlParts = arrayOf(
        stringResource(R.string.app_base_url),
        "/app/places/",
        ".jpg"
    )
    // Box stacks its children, so the close Icon declared after the Card is drawn on top of it.
    Box {
        Card(
            modifier = Modifier
                .padding(8.dp)
                .fillMaxWidth(),
            elevation = 4.dp
        ) {
            Column {
                // The image loads asynchronously; the fixed 200 dp height with Crop keeps the
                // card's layout the same whatever the picture's aspect ratio.
                Image(
                    painter = rememberAsyncImagePainter(item.getImageUrl(*imgUrlParts)),
                    contentDescription = item.getDescription(lang),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp),
                    contentScale = ContentScale.Crop
                )
                Column(modifier = Modifier.padding(16.dp)) {
                    // fromHtml decodes tags and entities, and toString drops the styling, so only
                    // plain text is shown.
                    Text(
                        Html.fromHtml(item.name, 0).toString(),
                        style = MaterialTheme.typography.h6
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(modifier = Modifier.fillMaxWidth()) {
                        // The distance is divided by 1000 and printed with one decimal, so 12345
                        // becomes "12.3 km"; format uses the default locale, so the separator may
                        // be a comma.
                        Text(
                            "📍 %.1f km".format(item.getDistanceTo(loc) / 1000f),
                            modifier = Modifier.widthIn(50.dp),
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        // The weighted spacer takes all remaining width and pushes the globe to
                        // the end of the row.
                        Spacer(modifier = Modifier.weight(1f, true))
                        Text(
                            "🌍",
                            modifier = Modifier.clickable {
                                // Without a link the tap is ignored instead of building an intent
                                // with an empty URI.
                                if (TextUtils.isEmpty(item.url)) return@clickable
                                val opt = Intent(Intent.ACTION_VIEW)
                                opt.data = Uri.parse(item.url)
                                // When no installed app can handle the URL, the exception is
                                // caught and the tap has no effect.
                                try {
                                    ctx.startActivity(opt)
                                } catch (e: ActivityNotFoundException) {
                                }
                            },
                            textAlign = TextAlign.End,
                            fontWeight = FontWeight.ExtraBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        Html.fromHtml(item.getDescription(lang), 0).toString(),
                        style = MaterialTheme.typography.body2,
                        maxLines = 5
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Column {
                        val imgUrls = item.getImageUrls(*imgUrlParts)
                        // The slider is shown only when there is more than one URL; nulls are
                        // removed before the list is handed over.
                        if (imgUrls.size > 1) {
                            ImageSlider(imgUrls.filterNotNull())
                        }
                    }
                }
                // The label row appears only for places with a link, the same condition that makes
                // the globe react.
                if (!TextUtils.isEmpty(item.url)) {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        Text("")
                        Spacer(modifier = Modifier.weight(1f, true))
                        Text(
                            stringResource(R.string.ad),
                            modifier = Modifier.padding(8.dp),
                            textAlign = TextAlign.End,
                            style = MaterialTheme.typography.overline,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }
        }
        // Because clickable comes before padding and size, the whole 48 dp icon, including its 16
        // dp inset, reacts to taps.
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Close",
            modifier = Modifier
                .clickable { onClick() }
                .align(Alignment.TopEnd)
                .padding(top = 16.dp, end = 16.dp)
                .size(48.dp),
            tint = Color.Black
        )
    }
}
