/*
 * Renders the card lists for the currently selected travel stop in two composables: one for
 * entries already attached to the stop and one for suggestions near it. Both pick a collection by
 * matching placeType from the view model, send the list to the top whenever that type changes, and
 * feed the chosen list into LazyColumn items by index. Selected always dereferences
 * selectedTravelStop with !!, and Suggested does so for each suggestion it checks, so a null stop
 * throws a NullPointerException.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Shows the entries already attached to the selected stop, with one branch per recognised place
 * type and a fallback for any other value.
 */
@Composable
fun IPlaceCardListSelected(viewModel: TravelPlannerViewModel) {
    // The scroll state is remembered across recompositions and shared with the LazyColumn below,
    // so the effect can move that same list.
    val listState = rememberLazyListState()
    // Jump back to the top whenever the place type changes
    LaunchedEffect(viewModel.placeType.value) {
        // LaunchedEffect also runs on first composition, so the list starts at index 0, and a new
        // key cancels any scroll still running before starting another.
        listState.scrollToItem(0)
    }

    LazyColumn(
        state = listState
    ) {
        // Matching is exact string equality, so a value such as "Hotels" with a capital letter, or
        // an empty string, goes to the else branch.
        when (viewModel.placeType.value) {
            "hotels" -> {
                // With key = null, Compose keys items by position, so removing an entry shifts the
                // identity of every item after it.
                viewModel.selectedTravelStop.value!!.hotels.let { hotels ->
                    items(
                        count = hotels.size,
                        key = null,
                        contentType = HotelIndexContentType(HotelContentType, hotels),
                        itemContent = { HotelItemContent(hotels, viewModel).invoke(this, it) }
                    )
                }
            }
            "places" -> {
                viewModel.selectedTravelStop.value!!.places.let { places ->
                    items(
                        count = places.size,
                        key = null,
                        contentType = PlaceIndexContentType(PlaceContentType, places),
                        itemContent = { PlaceItemContent(places, viewModel).invoke(this, it) }
                    )
                }
            }
            "blogposts" -> {
                viewModel.selectedTravelStop.value!!.blogposts.let { blogposts ->
                    items(
                        count = blogposts.size,
                        key = null,
                        contentType = BlogpostIndexContentType(BlogpostContentType, blogposts),
                        itemContent = { BlogpostItemContent(blogposts, viewModel).invoke(this, it) }
                    )
                }
            }
            "experiences" -> {
                viewModel.selectedTravelStop.value!!.experiences.let { experiences ->
                    items(
                        count = experiences.size,
                        key = null,
                        contentType = ExperienceIndexContentType(ExperienceContentType, experiences),
                        itemContent = { ExperienceItemContent(experiences, viewModel).invoke(this, it) }
                    )
                }
            }
            else -> {
                // This uses the same source list as the places branch, but renders it with the
                // fallback content type and item content.
                viewModel.selectedTravelStop.value!!.places.let { places ->
                    items(
                        count = places.size,
                        key = null,
                        contentType = FallbackPlaceIndexContentType(FallbackPlaceContentType, places),
                        itemContent = { FallbackPlaceItemContent(places, viewModel).invoke(this, it) }
                    )
                }
            }
        }
    }
}

/**
 * Shows suggestions from the view model, keeping only those closer to the selected stop than its
 * radius and ordering the rest with a comparator for each type, built from the view model.
 */
@Composable
fun IPlaceCardListSuggested(viewModel: TravelPlannerViewModel) {
    val listState = rememberLazyListState()
    // Jump back to the top whenever the place type changes
    LaunchedEffect(viewModel.placeType.value) {
        listState.scrollToItem(0)
    }

    LazyColumn(
        state = listState
    ) {
        // Suggestions are limited to the selected stop's radius
        when (viewModel.placeType.value) {
            "hotels" -> {
                // The filter and sort run again each time this content is rebuilt and produce a
                // new list, and the selected stop is read twice for each candidate.
                viewModel.suggestedHotels.filter{
                    // The test is strict less-than: with a radius of 5, a suggestion at distance 3
                    // is kept and one at exactly 5 is dropped. An empty suggestion list never runs
                    // this check, so it cannot throw here.
                    it.getDistanceTo(viewModel.selectedTravelStop.value!!.location) < viewModel.selectedTravelStop.value!!.radius
                }.sortedWith(SuggestedHotelDistanceComparator(viewModel)).let { hotels ->
                    items(
                        count = hotels.size,
                        key = null,
                        contentType = SuggestedHotelIndexContentType(SuggestedHotelContentType.INSTANCE, hotels),
                        itemContent = { SuggestedHotelItemContent(hotels, viewModel).invoke(this, it) }
                    )
                }
            }
            "places" -> {
                viewModel.suggestedPlaces.filter{
                    it.getDistanceTo(viewModel.selectedTravelStop.value!!.location) < viewModel.selectedTravelStop.value!!.radius
                }.sortedWith(SuggestedPlaceDistanceComparator(viewModel)).let { places ->
                    items(
                        count = places.size,
                        key = null,
                        contentType = SuggestedPlaceIndexContentType(SuggestedPlaceContentType, places),
                        itemContent = { SuggestedPlaceItemContent(places, viewModel).invoke(this, it) }
                    )
                }
            }
            "blogposts" -> {
                viewModel.suggestedBlogposts.filter{
                    it.getDistanceTo(viewModel.selectedTravelStop.value!!.location) < viewModel.selectedTravelStop.value!!.radius
                }.sortedWith(SuggestedBlogpostDistanceComparator(viewModel)).let { blogposts ->
                    items(
                        count = blogposts.size,
                        key = null,
                        contentType = SuggestedBlogpostIndexContentType(SuggestedBlogpostContentType, blogposts),
                        itemContent = { SuggestedBlogpostItemContent(blogposts, viewModel).invoke(this, it) }
                    )
                }
            }
            "experiences" -> {
                viewModel.suggestedExperiences.filter{
                    it.getDistanceTo(viewModel.selectedTravelStop.value!!.location) < viewModel.selectedTravelStop.value!!.radius
                }.sortedWith(SuggestedExperienceDistanceComparator(viewModel)).let { experiences ->
                    items(
                        count = experiences.size,
                        key = null,
                        contentType = SuggestedExperienceIndexContentType(SuggestedExperienceContentType.INSTANCE, experiences),
                        itemContent = { SuggestedExperienceItemContent(experiences, viewModel).invoke(this, it) }
                    )
                }
            }
            else -> {
                // Unknown types reuse suggestedPlaces, but sort and render them with the fallback
                // comparator and item content.
                viewModel.suggestedPlaces.filter{
                    it.getDistanceTo(viewModel.selectedTravelStop.value!!.location) < viewModel.selectedTravelStop.value!!.radius
                }.sortedWith(SuggestedFallbackPlaceDistanceComparator(viewModel)).let { places ->
                    items(
                        count = places.size,
                        key = null,
                        contentType = SuggestedFallbackPlaceIndexContentType(SuggestedFallbackPlaceContentType, places),
                        itemContent = { SuggestedFallbackPlaceItemContent(places, viewModel).invoke(this, it) }
                    )
                }
            }
        }
    }
}
