package de.brarifen.android.base.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Generic selector item that can be used in row/column based UIs.
 *
 * @param option The selection option to display
 * @param selected Whether this option is currently selected
 * @param onItemSelected Callback when this option is selected, passes the option
 * @param itemSize Size of the selector item (width and height in dp)
 */
@Composable
fun SelectorItem(
    option: SelectionOption,
    selected: Boolean,
    onItemSelected: (SelectionOption) -> Unit,
    itemSize: Dp
) {
    // The clip comes before clickable, so the ripple and touch area stay inside the rounded
    // corners; the border uses the same 10.dp shape so its outline matches the clip. Padding is
    // applied before size, so each item takes itemSize plus 8.dp in the row, e.g. 80.dp plus 8.dp
    // gives 88.dp.
    Box(
        modifier = Modifier
            .padding(4.dp)
            .size(itemSize)
            .clip(RoundedCornerShape(10.dp))
            .border(
                width = 2.dp,
                color = if (selected) Color.Blue else Color.Transparent,
                shape = RoundedCornerShape(10.dp)
            )
            .clickable { onItemSelected(option) },
        contentAlignment = Alignment.Center
    ) {
        // The 50.dp icon and the label are not scaled to itemSize, so an itemSize much below about
        // 70.dp will crop the content at the clipped edges.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icon
            Image(
                painter = option.icon,
                contentDescription = option.label,
                modifier = Modifier.size(50.dp)
            )
            // The label is also the icon's content description, so it serves both as visible text
            // and for accessibility.
            Text(
                text = option.label,
                fontSize = 10.sp
            )
        }
    }
}

/**
 * Generic selection UI that can be used for avatars, devices, or any selectable items.
 *
 * @param options List of options to display
 * @param selectedId Currently selected option id, or null if none is selected
 * @param onOptionSelected Callback when an option is selected, passes the option id
 * @param itemSize Size of each selector item (width and height in dp)
 */
@Composable
fun SelectionSelector(
    options: List<SelectionOption>,
    selectedId: String?,
    onOptionSelected: (String) -> Unit,
    itemSize: Dp
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top
    ) {
        // Selection is matched by id, so options sharing an id are all highlighted together. A
        // null selectedId highlights none, and an empty list draws an empty row.
        options.forEach { option ->
            SelectorItem(
                option = option,
                selected = option.id == selectedId,
                onItemSelected = { onOptionSelected(it.id) },
                itemSize = itemSize
            )
        }
    }
}
