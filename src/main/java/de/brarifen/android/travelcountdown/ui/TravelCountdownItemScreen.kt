/*
 * Shows the view model's selected to-do item in a scrolling column: a cropped image 200 dp high
 * across the full width, then the title as a heading, then the message. A globe symbol follows
 * when the item has a page. The image, texts and page address all come from the German fields when
 * the view model's language is exactly "de", and from the English fields otherwise. Tapping the
 * globe asks the hosting activity to open the web view fragment with that address.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.WebViewFragment
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * The selected to-do item in the user's language (German or else English); its page, when it has
 * one, opens in the app's web view.
 */
@Composable
fun TravelCountdownItemScreen(viewModel: TravelPlannerViewModel) {
    val item = viewModel.getSelectedItem().value
    // The language comes from the view model, not the device locale, unlike the to-do card. Values
    // such as "en" or "fr" both pick the English fields.
    val de = viewModel.lang == "de"
    val url = if (de) item.url_de else item.url_en
    val context = LocalContext.current
    // Padding comes before verticalScroll, so the 16 dp margin stays fixed around the area that
    // scrolls.
    Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
        Image(
            painter = rememberAsyncImagePainter(if (de) item.image_de else item.image_en),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().height(200.dp),
            contentScale = ContentScale.Crop
        )
        Text(if (de) item.title_de else item.title_en, Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.h5)
        Text(if (de) item.message_de else item.message_en, style = MaterialTheme.typography.body1)
        // An empty address hides the globe, so an item without a page in the chosen language shows
        // no link even if the other language has one.
        if (url.isNotEmpty()) {
            // The context is cast to BaseActivity on tap, so this screen must be hosted in a
            // BaseActivity or the tap throws ClassCastException.
            Text("🌍", Modifier.padding(vertical = 8.dp).clickable {
                (context as BaseActivity).navigateTo(WebViewFragment::class.java, url)
            }, style = MaterialTheme.typography.h5)
        }
    }
}
