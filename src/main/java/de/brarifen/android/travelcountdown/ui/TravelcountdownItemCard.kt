/*
 * Draws one countdown to-do item as a clickable card with 4 dp elevation: a 64 dp cropped image
 * beside a column holding the title and at most two lines of message. The whole card, image
 * included, changes opacity, and it stays clickable either way. The caller supplies the trip start
 * as Unix time and the click handler.
 */
package de.brarifen.android.travelcountdown.ui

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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import de.brarifen.android.travelcountdown.model.TravelCountdownTodoItem
import java.util.Locale

/**
 * One to-do item of the countdown in the device's language (German or else English); an item whose
 * time before the trip has passed is drawn faded.
 */
@Composable
fun TravelcountdownItemCard(item: TravelCountdownTodoItem, startDateUnix: Long, onClick: () -> Unit) {
    // The language is read from the device default locale on each composition, not from a view
    // model. For example, a German-Austrian locale still gives "de".
    val de = Locale.getDefault().language == "de"
    Card(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth()
            .alpha(if (item.stillOpen(startDateUnix)) 1f else 0.5f)
            .clickable(onClick = onClick),
        elevation = 4.dp
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Coil loads the image asynchronously. With a null content description, screen readers
            // skip it.
            Image(
                painter = rememberAsyncImagePainter(if (de) item.image_de else item.image_en),
                contentDescription = null,
                modifier = Modifier.size(64.dp).padding(4.dp),
                contentScale = ContentScale.Crop
            )
            Column(Modifier.padding(8.dp)) {
                Text(if (de) item.title_de else item.title_en, style = MaterialTheme.typography.h6)
                // A message longer than two lines is cut and ends with an ellipsis.
                Text(if (de) item.message_de else item.message_en, style = MaterialTheme.typography.body2,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
