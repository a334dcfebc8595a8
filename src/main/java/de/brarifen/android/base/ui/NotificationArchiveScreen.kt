/*
 * Renders an archive of notification payloads held by a view model, either as an empty-state
 * message or as a scrollable list of cards. NotificationArchiveScreen picks between the two, and
 * TravelcountdownItemList deduplicates and orders the payloads, then builds one ArchiveItemCard
 * per entry. Tapping a card with a valid story URL stores that payload in the view model and then
 * navigates to the "PayloadWebsite" route. PayloadWebsite reads the stored payload back and shows
 * its URL in a web view. The view model thus carries state from the list to the web page, so the
 * selection has to be set before navigating.
 */
package de.brarifen.android.base.ui

import android.webkit.URLUtil
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import de.brarifen.android.base.R
import de.brarifen.android.base.fragments.NotificationArchiveViewModel
import de.brarifen.android.base.model.Payload

@Composable
fun NotificationArchiveScreen(viewModel: NotificationArchiveViewModel) {
    // The empty check is on the raw items, before deduplication, so any non-empty list takes the
    // list branch.
    if (viewModel.items.isEmpty()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The empty state shows a large inbox icon centred above an explanatory string
            // resource.
            Icon(
                painterResource(R.drawable.baseline_inbox_24),
                "Notifications",
                Modifier.size(200.dp),
            )
            Spacer(Modifier.height(24.dp))
            Text(
                text = stringResource(R.string.you_do_not_have_any_notifications_in_your_archive_yet_as_soon_as_you_receive_a_notification_it_will_show_up_here), modifier = Modifier.padding(
                    8.dp
                )
            )
        }
    } else {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TravelcountdownItemList(viewModel)
        }
    }
}

@Composable
fun TravelcountdownItemList(viewModel: NotificationArchiveViewModel) {
    // one entry per title, newest (highest id) first
    val items = viewModel.items.distinctBy { it.title }
        .sortedWith(
            compareBy<Payload> {
                it.id
            }.reversed()
        )
    // The list-building lambda is remembered and rebuilt only when the deduplicated items or the
    // view model no longer equal their previous values.
    val content: LazyListScope.() -> Unit = remember(items, viewModel) {
        {
            items(items) { item ->
                val onClick = remember(item, viewModel) {
                    {
                        // A payload whose story_url is not a valid URL produces a card that
                        // ignores taps.
                        if (URLUtil.isValidUrl(item.story_url)) {
                            // The selection is stored before navigating because the destination
                            // reads it from this same view model.
                            viewModel.setSelectedItem(item)
                            viewModel.navController.navigate("PayloadWebsite")
                        }
                    }
                }
                ArchiveItemCard(
                    item = item,
                    onClick = onClick
                )
            }
        }
    }
        LazyColumn( content = content )
    }

@Composable
fun ArchiveItemCard(item: Payload, onClick: () -> Unit) {
    Card(
        elevation = 4.dp,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(8.dp)
            .fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The notification type chooses the backend image endpoint. For example, a "PLACE"
            // payload with placeID 7 loads the base URL followed by /api/places/7/image and scales
            // it to fill the width.
            val (pictureUrl, scale) = when (item.notificationType) {
                "PLACE" -> Pair(
                    "${stringResource(R.string.backend_base_url)}/api/places/${item.placeID}/image",
                    ContentScale.FillWidth
                )

                "EXPERIENCE" -> Pair(
                    "${stringResource(R.string.backend_base_url)}/api/experiences/${item.experience_id}/image",
                    ContentScale.FillWidth
                )

                "BLOGPAGE" -> Pair(
                    "${stringResource(R.string.backend_base_url)}/api/blog/pages/${item.blogpage_id}/image",
                    ContentScale.FillWidth
                )

                "BLOGPOST" -> Pair(
                    "${stringResource(R.string.backend_base_url)}/api/blog/posts/${item.blogpost_id}/image",
                    ContentScale.FillWidth
                )

                "HOTEL_BOOKING" -> Pair(
                    "${stringResource(R.string.backend_base_url)}/api/booking-hotels/${item.booking_hotel_id}/image",
                    ContentScale.FillWidth
                )

                else -> Pair("", ContentScale.Fit)
            }
            // Any other type yields an empty URL, which selects the launcher icon drawn with Fit
            // instead of a remote image loaded through Coil.
            val painter = if (pictureUrl.isEmpty()) painterResource(id = R.mipmap.ic_launcher) else rememberAsyncImagePainter(
                pictureUrl
            )
            Image(
                painter = painter,
                contentDescription = item.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp),
                contentScale = scale,
            )
            Spacer(modifier = Modifier.width(4.dp))
            Column(
                modifier = Modifier.padding(8.dp, 16.dp, 16.dp, 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // title and text are force-unwrapped, so a payload with either one null throws
                // when its card is composed.
                Text(
                    text = item.title!!,
                    style = MaterialTheme.typography.h6,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = item.text!!,
                    style = MaterialTheme.typography.body2,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4,
                )
            }
        }
    }
}

@Composable
fun PayloadWebsite(viewModel : NotificationArchiveViewModel) {
    // story_url is force-unwrapped here, and the list's click handler only selects a payload after
    // checking that this URL is valid.
    WebViewComposable(
        url = viewModel.selectedItem.value.story_url!!,
    )
}
