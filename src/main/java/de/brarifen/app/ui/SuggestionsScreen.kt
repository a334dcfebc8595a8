/*
 * Builds the scrolling suggestions feed: up to two logo banners, then four headed carousels
 * (experiences, hotels, blogposts, places) with an image banner between each pair. Each carousel
 * takes the view model's current suggestions list and filters it with its own extension function.
 * The banners take their images by position from one string array resource.
 */
package de.brarifen.app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource

import de.brarifen.android.base.ui.InfoBox
import de.brarifen.app.R
import de.brarifen.app.fragments.SuggestionsViewModel
import de.brarifen.app.model.getBlogposts
import de.brarifen.app.model.getBookingHotels
import de.brarifen.app.model.getExperiences
import de.brarifen.app.model.getPlaces

@Composable
fun SuggestionsScreen(viewModel: SuggestionsViewModel) {

    // The logo banners are only shown when the build's logo flag is set
    val showIr = integerResource(R.integer.logo) != 0
    // Only indices 0, 1 and 2 are read below, so this array must hold at least three entries.
    val images = stringArrayResource(R.array.suggestions_images)

    LazyColumn(
        modifier = Modifier.fillMaxSize()
    ) {
        // Each logo is its own lazy item, so the list measures and recycles the two logos
        // separately.
        if (showIr)
            item { InfoBox(R.drawable.ir_logo_colored) }
        if (showIr)
            item { InfoBox(R.drawable.ringstrasse_logo_colored) }
        // The header and its carousel share one item, so they always scroll and recycle together.
        item {
            InfoBox(R.drawable.globe, stringResource(R.string.experiences))
            HorizontalIPlaceCarousel(places = viewModel.suggestions.value.suggestions.getExperiences())
        }
        item { HorizontalPager() }
        item { ImageBox(images[0]) }
        item {
            InfoBox(R.drawable.globe, stringResource(R.string.hotels))
            HorizontalIPlaceCarousel(places = viewModel.suggestions.value.suggestions.getBookingHotels())
        }
        item {
            ImageBox(
                images[1]
            )
        }
        item {
            InfoBox(R.drawable.globe, stringResource(R.string.blogposts))
            HorizontalIPlaceCarousel(places = viewModel.suggestions.value.suggestions.getBlogposts())
        }

        item {
            ImageBox(
                images[2]
            )
        }
        item {
            InfoBox(R.drawable.globe, stringResource(R.string.places))
            HorizontalIPlaceCarousel(places = viewModel.suggestions.value.suggestions.getPlaces())
        }
    }
}
