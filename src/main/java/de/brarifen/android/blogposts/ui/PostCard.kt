/*
 * Renders one post as a card that forwards taps and long presses to the caller's callbacks. It
 * shows an image loaded asynchronously from the URL that post.getImageUrl builds from the backend
 * base URL resource. Below the image come the post name on one line, up to two lines of
 * description and the post's distance to the given location in kilometres. The name and
 * description pass through fromHtml so that markup is stripped before display.
 */
package de.brarifen.android.blogposts.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.text.HtmlCompat
import coil.compose.rememberAsyncImagePainter
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.blogposts.R
import de.brarifen.android.blogposts.model.Post

@Composable
fun PostCard(post: Post, location: LatLng, onClick: () -> Unit, onLongClick: () -> Unit) {
    // The click handler is applied before padding, so the 8dp margin around the card also reacts
    // to clicks.
    Card(modifier = Modifier
        .combinedClickable(
            enabled = true,
            onClick = { onClick() },
            onLongClick = { onLongClick() }
        )
        .padding(8.dp)
        .fillMaxWidth(),
        elevation = 4.dp
    ) {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // The base URL is read from resources during composition. A null contentDescription
            // leaves the image unannounced to accessibility services. The height stays fixed at
            // 200dp whatever the image's aspect ratio.
            Image(rememberAsyncImagePainter(post.getImageUrl(stringResource(R.string.backend_base_url))), contentDescription = null,
            modifier = Modifier.fillMaxWidth().height(200.dp).padding(4.dp),
                contentScale = ContentScale.FillWidth)
            Column(modifier = Modifier, verticalArrangement =  Arrangement.Top, horizontalAlignment =  Alignment.Start) {
                Text(text = post.name.fromHtml(), modifier = Modifier.padding(end = 8.dp), overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.h6) //fill with title
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Weight makes the description take only the width left after the distance
                    // text is measured, so a long description cannot push the distance off the
                    // row.
                    Text(post.description.fromHtml(), modifier = Modifier.weight(weight = 1.0f).padding(end = 8.dp),
                        textAlign = TextAlign.Start, overflow = TextOverflow.Ellipsis, maxLines = 2, style = MaterialTheme.typography.body1) //fill with description, cut etc..
                    // The distance value is divided by 1000 and rounded to one decimal, so 12345
                    // becomes 12.3 km. The decimal separator follows the default locale.
                    Text("\uD83D\uDCCD ${"%.1f".format(post.getDistanceTo(location) / 1000.0)} km", modifier = Modifier.wrapContentWidth().padding(end = 8.dp),
                        textAlign = TextAlign.End, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.body1)
                }
            }
        }
    }
}

// Strips HTML markup from blog text for plain display
fun String.fromHtml(): String = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
