/*
 * Stacks a map of the articles above the article list, both fed the same articles and location
 * from the view model, with the list also given its locale.
 */
package de.brarifen.android.wikipedia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.brarifen.android.wikipedia.fragments.NewWikipediaFragmentViewModel

@Composable
fun MainScreen(viewModel: NewWikipediaFragmentViewModel) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The map's height stays between 100 and 250 dp, whatever the column's size.
        ArticleMap(modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp, max = 250.dp), articles = viewModel.articles, location = viewModel.location.value)
        Spacer(modifier = Modifier.height(8.dp))
        // weight(1f) gives the list whatever height the map and both spacers leave over.
        ArticleList(modifier = Modifier.fillMaxWidth().weight(1f), locale = viewModel.locale.value, articles = viewModel.articles, location = viewModel.location.value)
        // Keeps 8 dp free below the list.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
