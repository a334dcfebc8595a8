/*
 * A callable object that can be passed wherever a no-argument click lambda is expected; it keeps
 * one view model and one post and makes the same two view model calls on every invoke.
 */
package de.brarifen.android.travelcountdown.ui

import de.brarifen.android.blogposts.model.Post
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

/**
 * Click handler that adds the post to the selection, then saves the plan.
 */
internal class BlogpostAddAction(private val viewModel: TravelPlannerViewModel, private val p: Post): ()-> Unit {
    override fun invoke() {
        // Runs before the backend update so the saved plan includes this post.
        viewModel.addBlogpostToSelected( p )

        // update travel plan object in backend
        viewModel.updateTravelplanInBackend()
    }

}
