package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.blogposts.model.Post
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/** Compose: remove blog post from travel plan, then persist changes server-side. */
internal class RemoveBlogpostAction(private val viewModel: TravelPlannerViewModel, private val post: Post) : () -> Unit {
    /**
     * Remove locally first so the backend update sends the plan without this post.
     */
    override fun invoke() {
        viewModel.removeBlogpostFromSelected(post)
        // Persists the whole plan once the post is gone locally.
        viewModel.updateTravelplanInBackend()
    }
}
