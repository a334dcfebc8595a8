package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import de.brarifen.android.blogposts.model.Post
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Lazy list item content: shows a selected blog post as a card that can be removed.
 */
class BlogpostItemContent(private val items: List<Any?>, private val viewModel: TravelPlannerViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if this slot holds anything other than a Post.
        val post = items[index] as Post
        // Keyed remember keeps one remove action per post across recompositions; a new post gets a
        // new action.
        IPlaceCard(
            post,
            viewModel.lang,
            remember(viewModel, post) { RemoveBlogpostAction(viewModel, post) },
            remember { NoOpBlogpostAction },
            viewModel
        )
    }
}
