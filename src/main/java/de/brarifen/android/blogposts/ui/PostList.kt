/*
 * Renders posts as a scrolling column of cards, each opening its post's URL in a web view when
 * clicked, and jumps back to the top whenever a different post list arrives.
 */
package de.brarifen.android.blogposts.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.google.android.gms.maps.model.LatLng

import de.brarifen.android.base.R
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.fragments.WebViewFragment
import de.brarifen.android.blogposts.model.Post

@Composable
fun PostList(modifier: Modifier, posts: List<Post>, location: LatLng) {
    // Null when the context is not a BaseActivity, and both click actions below are then skipped.
    val activity = LocalContext.current as? BaseActivity
    val state = rememberLazyListState()

    // Keyed on posts, so it reruns only when the list changes, not on each recomposition.
    LaunchedEffect(posts) {
        state.scrollToItem(0)
    }
    LazyColumn(
        modifier = modifier,
        state = state
    ) {
        items(posts) { post ->
            PostCard(post, location, {
                // Logged before navigating, with the post URL in the label.
                activity?.gaTrackEvent(
                    "BlogPosts",
                    "Category",
                    "User viewed post " + post.url
                )
                activity?.switchContent(
                    R.id.contentMain,
                    WebViewFragment.newInstance(post.url, true),
                    true
                )
            }) {
            }
        }
    }
}
