/*
 * Draws the image at a URL as a band across the full width, loaded asynchronously and cropped to
 * fit.
 */
package de.brarifen.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter

/** One remote image across the screen. */
@Composable
fun ImageBox(url: String) {
    // Crop fills the whole 200 dp band and cuts off the overflow. The padding comes after the
    // height, so it sits inside the band and leaves 184 dp for the picture.
    Image(
        painter = rememberAsyncImagePainter(url),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier.fillMaxWidth().height(200.dp).padding(vertical = 8.dp)
    )
}
