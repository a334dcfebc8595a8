/*
 * Shows the hotel held in BookingHotelSearchViewModel's selectedHotel as a scrollable detail page,
 * with a button fixed at the bottom-right that opens the hotel's url in another app. The page
 * stacks a cropped header image, then the title and description, then a photo slider. Each section
 * reads viewModel.selectedHotel.value directly and hides itself when its field is null. A preview
 * gets a view model from viewModel() and renders the screen at an automotive screen size.
 */
package de.brarifen.android.hotels_booking.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import de.brarifen.android.base.ui.ImageSlider
import de.brarifen.android.hotels_booking.R

@Composable
fun HotelDetailScreen(viewModel: BookingHotelSearchViewModel) {
    // The scroll state is remembered so the scroll position survives recomposition. It is attached
    // only to the inner Column, so the floating button stays in place while the content scrolls.
    val scrollState = rememberScrollState()
    // The context is read here during composition because the onClick lambda runs later, outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart

    ) {
        // Scrollable Content with the main view of Hotels

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {

            Column {
                // The header image is drawn only when getImageUrl() returns non-null; otherwise
                // this Column is empty and no 200dp band is reserved.
                viewModel.selectedHotel.value.getImageUrl()?.let { imageUrl ->
                    Image(
                        painter = rememberAsyncImagePainter(imageUrl),
                        contentDescription = viewModel.selectedHotel.value.description,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp),
                        contentScale = ContentScale.Crop
                    )
                }
            }

            Column(modifier = Modifier.padding(16.dp)) {
                viewModel.selectedHotel.value.title?.let { title ->
                    Text(
                        text = title,
                        style = MaterialTheme.typography.h5
                    )
                }
                // The spacer is always added, so an 8dp gap remains even when both title and
                // description are null.
                Spacer(modifier = Modifier.height(8.dp))
                viewModel.selectedHotel.value.description?.let { description ->
                    Text(
                        text = description,
                        style = MaterialTheme.typography.body2
                    )
                }
            }

            Column {
                // The slider is shown only when the selected hotel has hotel_photos; it gets the
                // original-size URL of each photo.
                viewModel.selectedHotel.value.hotel_data.hotel_photos?.let { photos ->
                    val img_list = photos.map { it.url_original }
                    ImageSlider(img_list)
                }
            }

        }

        // Fixed Floating Action Button
        FloatingActionButton(
            onClick = {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(viewModel.selectedHotel.value.url)
                try {
                    // When no installed app can handle the ACTION_VIEW intent, the exception is
                    // caught and ignored, so the tap does nothing rather than crashing.
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            },
            modifier = Modifier
                .align(Alignment.BottomEnd) // Align the FAB to the bottom right
                .padding(8.dp) // Add padding around the FAB
        ) {
            Text(stringResource(R.string.hotel_book))
        }
    }

}


@Preview(showBackground = true, device = Devices.AUTOMOTIVE_1024p)
@Composable
fun PreviewHotelDetailScreen() {
    // The screen shows whatever selectedHotel holds in this freshly obtained view model.
    val viewModel: BookingHotelSearchViewModel = viewModel()
    HotelDetailScreen(viewModel)
}
