/*
 * Pages sideways through the entries of the suggestions_images string array, one full-width
 * ImageBox per entry.
 */
package de.brarifen.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import de.brarifen.app.R

/** The suggestion screen's banner images, one page each, swiped sideways. */
@Composable
fun HorizontalPager() {
    val images = stringArrayResource(R.array.suggestions_images)
    // pageCount is a lambda the pager state reads, giving one page per array entry; an empty array
    // gives no pages.
    val pagerState = rememberPagerState(pageCount = { images.size })
    // The foundation pager is named in full because it is not imported and shares this function's
    // name.
    androidx.compose.foundation.pager.HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth()) { page ->
        ImageBox(images[page])
    }
}
