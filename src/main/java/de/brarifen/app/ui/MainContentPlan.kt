/*
 * Builds the Plan tab as a top-aligned vertical column with six sections separated by 16dp
 * spacers: an explain box, a top button, a carousel, then three bottom buttons. Each section
 * receives the whole item list and scans it for one type label. If an item with that label exists,
 * the last such item supplies the section's content. Otherwise the section falls back to built-in
 * text, an icon and a target fragment. The carousel is the one section that also reads the
 * separate place list.
 */
package de.brarifen.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.base.model.Item
import de.brarifen.android.base.ui.BigOpenFragmentButton
import de.brarifen.android.base.ui.ExplainBox
import de.brarifen.android.base.ui.FragmentButtonData
import de.brarifen.android.blogposts.fragments.BlogFragment
import de.brarifen.android.hotels_booking.ui.BookingHotelSearchFragment
import de.brarifen.android.travelcountdown.fragments.TravelPlannerFragment
import de.brarifen.android.weather.fragments.WeatherFragment
import de.brarifen.app.R
import java.util.Locale

/**
 * These strings are compared with Item.type. Each one marks the item that overrides exactly one
 * section of this screen, so two sections never read the same item.
 */
const val LABEL_PLAN_EXPLAINBOX = "dashboard:plan:explainbox"
const val LABEL_PLAN_TOPBUTTON = "dashboard:plan:topbutton"
const val LABEL_PLAN_BOTTOMBUTTON1 = "dashboard:plan:bottombutton1"
const val LABEL_PLAN_BOTTOMBUTTON2 = "dashboard:plan:bottombutton2"
const val LABEL_PLAN_BOTTOMBUTTON3 = "dashboard:plan:bottombutton3"
const val LABEL_PLAN_CAROUSEL = "dashboard:plan:carousel"

/** A Plan tab screen with different content for the main part */
@Composable
fun MainContentPlan(
    modifier: Modifier = Modifier,
    iPlaces: List<IPlace>,
    items: List<Item>,
) {
    // The order of the calls below is the on-screen order. The spacers are added even when a
    // section draws nothing, so the gaps stay.
    Column(
        modifier = modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Explainbox(items)
        Spacer(modifier = Modifier.height(16.dp))
        TopButton(items)
        Spacer(modifier = Modifier.height(16.dp))
        Carousel(items, iPlaces)
        Spacer(modifier = Modifier.height(16.dp))
        BottomButton1(items)
        Spacer(modifier = Modifier.height(16.dp))
        BottomButton2(items)
        Spacer(modifier = Modifier.height(16.dp))
        BottomButton3(items)
    }
}

@Composable
private fun Explainbox(list: List<Item>) {
    // Only the language code is used, with no country part. It becomes the key into an item's
    // description map.
    val language = Locale.getDefault().language
    if (list.any { it.type == LABEL_PLAN_EXPLAINBOX }) {
        // When several items share this type, the last one in the list wins. If the description
        // map has no entry for the device language code (e.g. "de"), the default text is shown.
        val item = list.lastOrNull { it.type == LABEL_PLAN_EXPLAINBOX }
        ExplainBox(
            backgroundImage = R.drawable.three_horizontal_bars,
            description = item?.description!![language]
                ?: stringResource(id = R.string.planning_screen_widget)
        )
    } else {
        ExplainBox(
            backgroundImage = R.drawable.three_horizontal_bars,
            description = stringResource(id = R.string.planning_screen_widget)
        )
    }
}

@Composable
private fun TopButton(list: List<Item>) {
    // The any check comes before lastOrNull, so the item found there is never null. A matching
    // item is expected to carry a url, which is then handed on together with the current Android
    // context.
    val openFragmentButtonData =
        if (list.any { it.type == LABEL_PLAN_TOPBUTTON }) {
            val item = list.lastOrNull { it.type == LABEL_PLAN_TOPBUTTON }
            val url = item?.url!!
            GetFragmentButtonData(url, LocalContext.current)
        } else {
            // This is the default used when no item has the top-button type: it opens the travel
            // planner fragment with the plan-your-trip text.
            FragmentButtonData(
                fragmentType = TravelPlannerFragment::class.java,
                "",
                text = stringResource(R.string.plan_your_trip),
                icon = R.drawable.ic_access_time_black_24dp
            )
        }
    // Both branches reduce to one button-data value, so the button itself is built in one place.
    // Only its fragment type, text and icon are read here.
    BigOpenFragmentButton(
        modifier = Modifier
            .padding(horizontal = 2.dp),
        fragmentType = openFragmentButtonData.fragmentType as Class<out Fragment>,
        text = openFragmentButtonData.text,
        icon = openFragmentButtonData.icon
    )
}

@Composable
private fun Carousel(list: List<Item>, iPlaces: List<IPlace>) {
    // A carousel item here replaces the place list entirely, so iPlaces are ignored whenever such
    // an item exists.
    if (list.any { it.type == LABEL_PLAN_CAROUSEL }) {
        val item = list.lastOrNull { it.type == LABEL_PLAN_CAROUSEL }
        // A carousel item without sub-item IDs gives an empty ID list. The carousel is then shown
        // with its title and no entries.
        val includedIDs = item?.subItemIDs ?: emptyList()
        CarouselWithInfobox(
            title = item?.title!!,
            places = list.filter { includedIDs.contains(it.id) }
        )
    } else {
        // With no carousel item and no places, the section is left out altogether.
        if (iPlaces.isEmpty()) {
            // no content
        } else {
            CarouselWithInfobox(
                title = stringResource(id = R.string.experiences),
                places = iPlaces
            )
        }
    }
}

@Composable
private fun BottomButton1(list: List<Item>) {
    // The pattern is the same as the top button, but the default opens hotel booking search.
    val openFragmentButtonData =
        if (list.any { it.type == LABEL_PLAN_BOTTOMBUTTON1 }) {
            val item = list.lastOrNull { it.type == LABEL_PLAN_BOTTOMBUTTON1 }
            val url = item?.url!!
            GetFragmentButtonData(url, LocalContext.current)
        } else {
            FragmentButtonData(
                fragmentType = BookingHotelSearchFragment::class.java,
                "",
                text = stringResource(R.string.hotels),
                icon = R.drawable.ic_access_time_black_24dp
            )
        }
    BigOpenFragmentButton(
        modifier = Modifier
            .padding(horizontal = 2.dp),
        fragmentType = openFragmentButtonData.fragmentType as Class<out Fragment>,
        text = openFragmentButtonData.text,
        icon = openFragmentButtonData.icon
    )
}

@Composable
private fun BottomButton2(list: List<Item>) {
    // The pattern is the same as the top button, but the default opens the weather fragment with a
    // sun icon.
    val openFragmentButtonData =
        if (list.any { it.type == LABEL_PLAN_BOTTOMBUTTON2 }) {
            val item = list.lastOrNull { it.type == LABEL_PLAN_BOTTOMBUTTON2 }
            val url = item?.url!!
            GetFragmentButtonData(url, LocalContext.current)
        } else {
            FragmentButtonData(
                fragmentType = WeatherFragment::class.java,
                "",
                text = stringResource(R.string.weather),
                icon = R.drawable.ic_wb_sunny_black_24dp
            )
        }
    BigOpenFragmentButton(
        modifier = Modifier
            .padding(horizontal = 2.dp),
        fragmentType = openFragmentButtonData.fragmentType as Class<out Fragment>,
        text = openFragmentButtonData.text,
        icon = openFragmentButtonData.icon
    )
}

@Composable
private fun BottomButton3(list: List<Item>) {
    // The pattern is the same as the top button, but the default opens the blog posts fragment.
    val openFragmentButtonData =
        if (list.any { it.type == LABEL_PLAN_BOTTOMBUTTON3 }) {
            val item = list.lastOrNull { it.type == LABEL_PLAN_BOTTOMBUTTON3 }
            val url = item?.url!!
            GetFragmentButtonData(url, LocalContext.current)
        } else {
            FragmentButtonData(
                fragmentType = BlogFragment::class.java,
                "",
                text = stringResource(R.string.blogposts),
                icon = R.drawable.ic_my_location_black_24dp
            )
        }
    BigOpenFragmentButton(
        modifier = Modifier
            .padding(horizontal = 2.dp),
        fragmentType = openFragmentButtonData.fragmentType as Class<out Fragment>,
        text = openFragmentButtonData.text,
        icon = openFragmentButtonData.icon
    )
}
