package de.brarifen.android.wikipedia.ui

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
import de.brarifen.android.wikipedia.model.Article

/**
 * This method implements a list of article cards (for typical list item properties, see [ArticleCard]).
 * Additionally, the user's current location is passed on to the cards. Tapping a card opens the
 * article's page in a webview.
 *
 * @param modifier A possible [Modifier] for the [LazyColumn] being used for the list.
 * @param locale The locale to display the articles for.
 * @param articles The list of [Article] objects to be displayed.
 * @param location The user's location in a geographic latitude/longitude pair.
 */
@Composable
fun ArticleList(
    modifier: Modifier,
    locale: String,
    articles: List<Article>,
    location: LatLng,
) {
    val context = LocalContext.current
    // A context that is not a BaseActivity gives null here, and then tapping a card does nothing
    // instead of failing with a cast exception.
    val activity = context as? BaseActivity

    // The state is kept across recompositions so the effect below can reset the scroll position on
    // the same list.
    val state = rememberLazyListState()

    /* This effect will be restarted as soon as the item set changes, scrolling the
       list back to the top. */
    LaunchedEffect(articles) {
        state.scrollToItem(0)
    }

    LazyColumn(modifier = modifier, state = state) {
        // Items carry no key, so they are tracked by position.
        items(articles) { article ->
            ArticleCard(
                article, location,
                /* Invoking the switchContent() method on the activity, we cause the current
                   content to be replaced with a webview showing the article's page for the
                   given locale. */
                {
                    // The article's URL is built only on tap, from the locale at the time the list
                    // was composed.
                    activity?.switchContent(
                        R.id.contentMain,
                        WebViewFragment.newInstance(article.getUrl(context.getString(R.string.wikipedia_url, locale)), true),
                        true
                    )
                },
                {}
            )
        }
    }
}
