/*
 * Draws the suggested blog post at a list index as a place card in the view model's language. A
 * tap adds the post through BlogpostAddAction, and a long press does nothing. The list is untyped,
 * and the element is checked only by the cast when the card is drawn.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import de.brarifen.android.blogposts.model.Post
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Renders a suggested blog post as a place card.
 */
internal class SuggestedBlogpostItemContent(
    private val items: List<*>,
    private val viewModel: TravelPlannerViewModel,
) {
    /**
     * The index must lie within items, or the lookup throws IndexOutOfBoundsException; scope is
     * not read.
     */
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
      // The cast fails if the list holds anything other than Post at this index.
      val post = items[index] as Post
      // remember keyed on viewModel and post keeps one add action per post across recompositions;
      // the no-op colour action is remembered once.
      IPlaceCard(
          place = post,
          lang = viewModel.lang,
          onClick = remember(viewModel, post) { BlogpostAddAction(viewModel, post) },
          onLongClick = remember { NoOpSuggestedBlogpostAction },
          viewModel = viewModel,
      )
    }
}
