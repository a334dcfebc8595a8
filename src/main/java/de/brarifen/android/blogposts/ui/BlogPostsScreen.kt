/*
 * Compose screen that shows the view model's posts once categories exist, and an explanation
 * screen otherwise. The post list is narrowed by the selected category first, else by the search
 * term, else shown whole. It is then handed to PostList with the current location.
 */
package de.brarifen.android.blogposts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.brarifen.android.blogposts.fragments.BlogFragmentViewModel

@Composable
fun BlogPostsScreen(viewModel: BlogFragmentViewModel){
    if ( viewModel.categories.isNotEmpty()) {
        ShowBlogposts(viewModel)
        // The return stops the explanation screen from also being drawn below the posts.
        return
    }
    ShowExplainScreen()
}

@Composable
fun ShowBlogposts(viewModel: BlogFragmentViewModel){
    Column(modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        val modifier = Modifier.padding(2.dp)

        val items = with(viewModel){
            when{
                // A positive category id takes priority over any search term, so the two filters
                // are never applied together.
                selectedCategory.value > 0 -> posts.filter { post ->
                    post.isInCategory(selectedCategory.value)
                }
                searchterm.value.isNotEmpty()-> posts.filter { post-> post.isAbout(searchterm.value) }
                else -> posts
            }
        }

        PostList(modifier = modifier,
            posts = items,
            location = viewModel.location.value  ,
        )
    }
}
