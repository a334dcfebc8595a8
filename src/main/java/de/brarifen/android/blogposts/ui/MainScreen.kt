/*
 * Renders the main blog-post screen with Jetpack Compose, choosing between a category list and a
 * placeholder. MainScreen shows ShowCategories when the view model holds any categories and
 * ShowExplainScreen otherwise. ShowCategories passes the categories for the current locale to
 * CategoryList along with the view model's navController. A tapped card stores the selection in
 * the view model and sends a tracking event through the hosting activity.
 */
package de.brarifen.android.blogposts.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.blogposts.R
import de.brarifen.android.blogposts.fragments.BlogFragmentViewModel

@Composable
fun MainScreen(viewModel: BlogFragmentViewModel) {
    // The check uses the unfiltered list, so if no category matches the current locale, the list
    // screen still shows, with nothing in it.
    if (viewModel.categories.isNotEmpty()) {
        ShowCategories(
            viewModel = viewModel
        )
    } else {
        ShowExplainScreen()
    }
}

@Composable
fun ShowCategories(viewModel: BlogFragmentViewModel) {
    // This cast throws if the composition is not hosted by a BaseActivity; it is needed for
    // gaTrackEvent below.
    val _this = LocalActivity.current as BaseActivity
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Keeps only categories whose lang equals locale.value; with locale "de", a category with
        // lang "en" is left out.
        val categories =
            viewModel.categories.filter { it.lang == viewModel.locale.value }

        val navController = viewModel.navController
        // The click gives a category id; the name is looked up in the unfiltered list, and an id
        // with no match puts "null" in the event text.
        CategoryList(
            modifier = Modifier.padding(2.dp),
            navController = navController,
            categories = categories,
            onCardClick = {
                val selectedCategory = viewModel.categories.firstOrNull { c -> c.id == it }
                viewModel.updateSelectedCategory(it)
                _this.gaTrackEvent(
                        "BlogPosts",
                        "Category",
                        "User selected category ${selectedCategory?.name}"
                )
            }
        )
    }
}

@Composable
fun ShowExplainScreen() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = R.string.blogposts),
            modifier = Modifier.padding(start = 8.dp, end = 8.dp),
            style = MaterialTheme.typography.h2
        )

        Spacer(Modifier.height(48.dp))
        Icon(
            painter = painterResource(id = R.drawable.ic_wordpress),
            contentDescription = "",
            modifier = Modifier
                .height(150.dp)
                .width(150.dp)
        )
        Spacer(Modifier.height(48.dp))

        Text(
            text = stringResource(R.string.blog_content_is_being_downloaded),
            modifier = Modifier.padding(start = 8.dp, end = 8.dp),
            style = MaterialTheme.typography.body1
        )
    }
}
