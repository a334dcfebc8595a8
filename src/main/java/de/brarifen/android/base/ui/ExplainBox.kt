package de.brarifen.android.base.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A text that explains a screen, over a background image.
 */
@Composable
fun ExplainBox(@DrawableRes backgroundImage: Int, description: String) {
    Box(modifier = Modifier.fillMaxWidth()) {
        Image(
            painter = painterResource(backgroundImage),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.matchParentSize()
        )
        Text(text = description, color = Color.White, fontSize = 18.sp, modifier = Modifier.padding(16.dp))
    }
}
