/*
 * Renders one category as a clickable Material card with a fixed-size icon on the left and two
 * text lines on the right: the category name, then its description beside its count. Name and
 * description are passed through fromHtml, and each shows "N/A" when null. Tap and long press go
 * straight to the caller's two callbacks.
 */
package de.brarifen.android.blogposts.ui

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.brarifen.android.blogposts.R
import de.brarifen.android.blogposts.model.Category

@Composable
fun CategoryCard(
    category: Category,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {

    // combinedClickable comes before padding, so the touch area also covers the 8dp outer margin
    // around the card.
    Card(
        modifier = Modifier.combinedClickable(
            onClick = onClick,
            onLongClick = onLongClick
        )
            .padding(8.dp)
            .fillMaxWidth(),
        elevation = 4.dp
    ) {

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // A null contentDescription lets accessibility services treat the icon as decorative.
            // The 4dp vertical padding sits inside the 75dp height, so the drawn icon is 67dp
            // tall.
            Icon(
                painter = painterResource(R.drawable.ic_wordpress),
                contentDescription = null,
                modifier = Modifier.width(135.dp).height(75.dp).padding(vertical = 4.dp)
            )

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // Limited to one ellipsized line so a long name cannot make the card taller.
                Text(
                    text = category.name?.let { it.fromHtml() } ?: "N/A",
                    modifier = Modifier.padding(end = 8.dp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.h6
                )

                // Filling the width lets the two weighted texts below split whatever space is left
                // after the icon.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // With weight 1f on both texts, the description gets exactly half the row and
                    // is cut off there, even when the count is short.
                    Text(
                        text = category.description?.let { it.fromHtml() } ?: "N/A",
                        modifier = Modifier.weight(1f).padding(end = 8.dp),
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.overline
                    )

                    // The count takes the other half and is right-aligned. For example, a count of
                    // 12 shows as "(12)".
                    Text(
                        text = "(${category.count})",
                        modifier = Modifier.weight(1f).padding(end = 8.dp),
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

        }
    }
}
