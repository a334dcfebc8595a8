/*
 * Draws a full-width row holding one weighted button with an icon and a single-line label.
 * Pressing it only acts when the composition's context is a BaseActivity. In that case it calls
 * gaTrackEvent with the url and label, then passes a new WebViewFragment for the url to
 * switchContent with the main content container id.
 */
package de.brarifen.android.base.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.brarifen.android.base.R
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.WebViewFragment

@Composable
fun BigOpenWebsiteButton(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int, text: String,
    url: String,
) {
    val context = LocalContext.current
    // The safe cast yields null when the context is not a BaseActivity, and then every click does
    // nothing.
    val baseActivity = context as? BaseActivity
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    )
    {
        // The weight of 1f lets the button take the whole row width that fillMaxWidth gives the
        // row.
        Button(modifier = Modifier.weight(1f), onClick = {
            baseActivity?.gaTrackEvent(
                "Dashboard",
                "BigOpenWebsiteButton",
                "Opened $url ($text)"
            )
            baseActivity?.switchContent(R.id.contentMain, WebViewFragment.newInstance(url, true), true)
        }) {
            // The description is null because the label text beside the icon already names the
            // button.
            Icon(
                painter = painterResource(icon),
                contentDescription = null
            )
            Spacer(Modifier.width(8.dp))
            // A long label stays on one line and is cut off with an ellipsis instead of wrapping.
            Text(
                text = text,
                fontSize = 24.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }

    }
}
