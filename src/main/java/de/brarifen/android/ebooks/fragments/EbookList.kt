/*
 * Shows a scrollable list of cards built from a list of Buyable items, each with a cover image
 * fetched asynchronously, the title, the description and a label that reads either purchased or
 * buy. The base URL comes from a string resource once per composition and is passed to every
 * item's image lookup. A tap on any part of a card passes that card's item back to the caller.
 */
package de.brarifen.android.ebooks.fragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import de.brarifen.android.base.model.Buyable
import de.brarifen.android.ebooks.R
import de.brarifen.android.ebooks.model.Ebook

/**
 * The e-books as cards with cover, title, description and purchase state; a tap hands the book to
 * onItemClick.
 */
@Composable
fun EbookList(buyables: List<Buyable>, onItemClick: (Buyable) -> Unit) {
    // Read once, outside the lazy list, so every row reuses the same value instead of looking the
    // resource up again per item.
    val baseUrl = stringResource(R.string.app_base_url)
    LazyColumn(modifier = Modifier.fillMaxHeight()) {
        items(buyables) { buyable ->
            Card(
                modifier = Modifier
                    .clickable { onItemClick(buyable) }
                    .padding(8.dp)
                    .fillMaxWidth(),
                elevation = 4.dp
            ) {
                Column {
                    // Cropped to a fixed 200 dp band so every card has the same image height
                    // whatever the cover's aspect ratio.
                    Image(
                        painter = rememberAsyncImagePainter(buyable.getImageUrl(baseUrl, "/app/ebooks/", ".jpg")),
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth().height(200.dp),
                        contentScale = ContentScale.Crop
                    )
                    Text(buyable.title, modifier = Modifier.padding(8.dp), style = MaterialTheme.typography.h6)
                    Text(buyable.description, modifier = Modifier.padding(horizontal = 8.dp), style = MaterialTheme.typography.body1)
                    // The safe cast yields null for any Buyable that is not an Ebook, and null ==
                    // true is false, so such items always show the buy label in the accent colour.
                    val purchased = (buyable as? Ebook)?.isPurchased() == true
                    Text(stringResource(if (purchased) R.string.ebook_purchased else R.string.buy), modifier = Modifier.padding(8.dp),
                        color = colorResource(if (purchased) R.color.colorPrimary else R.color.colorAccent),
                        style = MaterialTheme.typography.button)
                }
            }
        }
    }
}
