/*
 * Renders a clickable card for a place: a full-width image loaded asynchronously from a URL built
 * from the app base URL, then the HTML-stripped title and a short description in the requested
 * language. A click opens the place's URL in a web view through the hosting activity when the URL
 * is non-empty, and then calls the caller's onClick either way. The fromHtml extension turns the
 * HTML strings into plain text for the image description and both text lines.
 */
package de.brarifen.app.ui

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import coil.compose.rememberAsyncImagePainter
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.WebViewFragment
import de.brarifen.android.base.model.IPlace
import de.brarifen.app.R

@Composable
fun IplaceDashboardWidget(place : IPlace?, lang : String, location: LatLng, onClick: () -> Unit) {

    val base = stringResource(R.string.app_base_url)
    val context = LocalContext.current

    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = {
                // Open the place's page in the web view, falling back to the site URL
                if (place?.url.isNullOrEmpty()) {
                    Log.i("MonaLisaApp", "No URL")
                } else {
                    val url = place?.url
                        ?: context.getString(R.string.site_url)
                    // This cast requires the composable to be hosted inside a BaseActivity; any
                    // other context throws ClassCastException on click.
                    val activity = (context as BaseActivity)
                    activity.navigateTo(WebViewFragment::class.java, url)
                }
                onClick()
            }),
        Arrangement.Top,
        Alignment.Start
    ) {
        // With a null place the image model is null, so the placeholder drawable is shown, since
        // it is passed both as the loading and as the error painter.
        val uri = place?.getImageUrl(base, "/app/places/", ".jpg")
        val painter = painterResource(R.drawable.placeholder_landscape)
        Image(
            painter = rememberAsyncImagePainter(
                uri,
                painterResource(R.drawable.placeholder_landscape),
                painter
            ),
            contentDescription = place?.getDescription(lang)?.fromHtml(),
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )
        Column(
            Modifier.padding(2.dp),
            Arrangement.Top,
            Alignment.Start
        ) {
            Text(
                "${place?.title?.fromHtml()}",
                modifier = Modifier.padding(top=8.dp),
                fontWeight = FontWeight.Bold
            )
            // With softWrap off, lines break only at newlines within the text, so a long
            // description is cut at the end with an ellipsis.
            Text(
                "${place?.getDescription(lang)?.fromHtml()}",
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 2
            )
        }
    }
}

fun String.fromHtml(): String {
    // Legacy mode parses the markup, and toString drops the styling spans, so "<b>Dom</b> &amp;
    // Platz" becomes "Dom & Platz".
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
}
