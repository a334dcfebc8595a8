/*
 * Stateless composable that draws straight from the Podcast it receives: a cropped 75 dp cover
 * loaded asynchronously, then the title, then the date when one is set.
 */
package de.brarifen.android.podcast.fragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import de.brarifen.android.podcast.model.Podcast
import java.text.DateFormat

/**
 * One episode in the podcast list: cover, title and publication date; a tap calls onClick.
 */
@Composable
fun PodcastCard(podcast: Podcast, onClick: () -> Unit) {
    // clickable is applied before padding, so the 8 dp margin around the card also takes taps.
    Card(
        modifier = Modifier
            .clickable { onClick() }
            .padding(8.dp)
            .fillMaxWidth(),
        elevation = 4.dp
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null contentDescription marks the cover as decorative, so accessibility services
            // skip it and read only the text.
            Image(
                painter = rememberAsyncImagePainter(podcast.image_url),
                contentDescription = null,
                modifier = Modifier.size(75.dp),
                contentScale = ContentScale.Crop
            )
            Column(modifier = Modifier.padding(8.dp)) {
                // Long titles are cut to two lines ending in an ellipsis.
                Text(podcast.title, style = MaterialTheme.typography.h6, overflow = TextOverflow.Ellipsis, maxLines = 2)
                // An episode without pubDate gets no date line; the date uses the default date
                // style of the device locale.
                podcast.pubDate?.let {
                    Text(DateFormat.getDateInstance().format(it), style = MaterialTheme.typography.overline)
                }
            }
        }
    }
}
