/*
 * Shows categories as cards in a scrolling column, skipping any whose count is null or not
 * positive; tapping a card hands its id to the caller, then navigates to the "Posts" route.
 */
package de.brarifen.android.blogposts.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import de.brarifen.android.blogposts.model.Category

@Composable
fun CategoryList(
    modifier: Modifier,
    navController: NavController,
    categories: List<Category>,
    onCardClick: (categoryId: Long) -> Unit,
) {
    val listState = rememberLazyListState()
    // Keyed on the list, so each differing categories value scrolls back to the top.
    LaunchedEffect(categories) {
        listState.scrollToItem(index = 0)
    }

    LazyColumn(
        modifier = modifier,
        state = listState,
    ) {
        items(categories) { category: Category ->
            if (category.count == null || category.count!! <= 0)
                // Returning here emits no card, leaving that item empty.
                return@items
            CategoryCard(
                category = category,
                onClick = {
                    onCardClick(category.id ?: -1)
                    navController.navigate("Posts")
                },
                onLongClick = { }
            )
        }
    }
}
