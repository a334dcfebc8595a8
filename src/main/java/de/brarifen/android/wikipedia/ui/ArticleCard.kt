/*
 * Draws one tappable card for an article: a fixed drawable icon on the left and, beside it, a
 * column with the title above a line that pairs a second title text with the distance from a given
 * location. Taps and long presses anywhere on the card go to the caller's callbacks, and a long
 * press also sets a remembered flag. All displayed values come from the parameters on each
 * recomposition.
 */
package de.brarifen.android.wikipedia.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.wikipedia.R
import de.brarifen.android.wikipedia.model.Article

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ArticleCard(article: Article, location: LatLng, onClick: ()->Unit, onLongClick: ()->Unit ) {
    // Remembered so it survives recomposition; it starts false, becomes true after the first long
    // press, and nothing here sets it back.
    val longClickLimit = remember { mutableStateOf(false) }
    // The click handler comes before the padding in the modifier chain, so the 8dp margin around
    // the card also responds to taps and long presses.
    Card (
        modifier = Modifier
            .combinedClickable(
                onClick = { onClick() },
                onLongClick = {
                    onLongClick()
                    longClickLimit.value = true
                }
            )
            .padding(8.dp)
            .fillMaxWidth(),

        elevation = 4.dp,

        ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With a null description, accessibility services skip the icon; the fixed 135 by 75
            // dp size makes the text column start at the same offset on every card.
            Icon(
                painterResource(R.drawable.ic_wikipedia),
                contentDescription = null,
                modifier = Modifier
                    .width(135.dp)
                    .height(75.dp),
            )

            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Limited to one ellipsized line, with end padding so that long titles stop short
                // of the card's edge.
                Text(
                    text = article.title,
                    modifier = Modifier.padding(end=8.dp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.h6,
                )
                // Both texts carry weight 1f, so each gets half the row's width whatever its
                // length, and each is cut to one ellipsized line.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = article.title,
                        modifier = Modifier.weight(1f).padding(end=8.dp),
                        textAlign= TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.overline,
                    )
                    // Copies the passed location's coordinates into a new LatLng and shows the
                    // article's computed distance after a fixed prefix character, aligned to the
                    // end of its half.
                    Text(
                        text = "\uD83D\uDCCD ${
                            article.getDistanceFrom(LatLng(location.latitude, location.longitude))
                        }",
                        modifier = Modifier.weight(1f).padding(end=8.dp),
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.overline,
                    )
                }
            }
        }
    }
    when (longClickLimit.value) {
        true -> {}
        false -> {}
    }
}
