package de.brarifen.android.base.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A highlighted box which may present additional (informative) information
 * @param iconId Resource id of an icon to be shown next to the text
 * @param txt A String containing the text to be shown
 */
/**
 * A banner that shows only the logo [iconId].
 */
@Composable
fun InfoBox(iconId: Int) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(Color(0xfff5f5f5))
            .padding(16.dp),
        horizontalArrangement = Arrangement.Center
    ) {
        Image(painter = painterResource(iconId), contentDescription = null, modifier = Modifier.height(48.dp))
    }
}

@Composable
fun InfoBox(iconId: Int, txt: String) {
    // The row fills the full width with 16dp padding on each side, and the icon and text stay
    // centred vertically against each other.
    Row(
        Modifier
            .fillMaxWidth()
            .background(Color(0xfff5f5f5) )
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The icon sets no content description, so screen readers skip it and only the text that
        // follows is announced.
        Icon(
            painter = painterResource(iconId),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.Gray,
        )
        // This spacer sets the only gap between the 24dp icon and the text.
        Spacer(Modifier.width(8.dp))
        // maxLines is 1 at 24sp, so long text is cut off at the row's end rather than wrapping the
        // box taller.
        Text(
            text = txt,
            color = Color.DarkGray,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )

    }

}
