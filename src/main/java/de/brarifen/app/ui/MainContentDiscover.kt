/*
 * Builds the "discover" section of the dashboard as a column of four parts: a featured place, a
 * pair of shortcut buttons, a place carousel and one large button. Each part first looks in
 * `items` for a slot entry whose `type` equals one of the `LABEL_DISCOVER_*` keys below, and uses
 * the last matching entry. If no such entry exists, it falls back to built-in defaults or to
 * `iPlaces`. Button slots carry a `url` key that `GetFragmentButtonData` turns into a fragment
 * class, text and icon. Unknown keys lead to `NewDashboardFragment`.
 */
package de.brarifen.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.base.model.Item
import de.brarifen.android.base.ui.BigOpenFragmentButton
import de.brarifen.android.base.ui.FragmentButtonData
import de.brarifen.android.base.ui.TwoFragmentButtonsHorizontal
import de.brarifen.android.currencycalculator.fragments.CurrencyCalcFragment
import de.brarifen.android.ebooks.fragments.EbookFragment
import de.brarifen.android.hotels_booking.ui.BookingHotelSearchFragment
import de.brarifen.android.lundi.fragments.LundiFragment
import de.brarifen.android.podcast.fragments.PodcastFragment
import de.brarifen.android.tours.fragments.ToursFragment
import de.brarifen.android.tours.model.Place
import de.brarifen.android.travelcountdown.fragments.TravelPlannerFragment
import de.brarifen.android.weather.fragments.WeatherFragment
import de.brarifen.android.wikipedia.fragments.NewWikipediaFragment
import de.brarifen.app.R
import de.brarifen.app.fragments.NewDashboardFragment
import de.brarifen.app.fragments.SuggestionsFragment
import java.util.Locale

/**
 * Slot keys are compared with `Item.type` by exact string equality, so any difference in case or
 * spelling means the slot is ignored and its section falls back to the default.
 */
const val LABEL_DISCOVER_FEATURED = "dashboard:discover:featured"
const val LABEL_DISCOVER_TOPBUTTONLEFT = "dashboard:discover:topbuttonleft"
const val LABEL_DISCOVER_TOPBUTTONRIGHT = "dashboard:discover:topbuttonright"
const val LABEL_DISCOVER_CAROUSEL = "dashboard:discover:carousel"
const val LABEL_DISCOVER_BOTTOMBUTTON = "dashboard:discover:bottombutton"

/**
 * `items` holds the slot configuration and `iPlaces` is the fallback content. With both lists
 * empty, the featured widget and the carousel render nothing, while both button sections still
 * show their default fragments.
 */
@Composable
fun MainContentDiscover(modifier: Modifier = Modifier, iPlaces: List<IPlace>, items: List<Item>, location: LatLng) {
    Column(modifier = modifier
        .fillMaxSize(),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The sections are emitted in this fixed order, with 16dp spacers between them; none of
        // them depends on another's result.
        FeaturedIPlace(items, iPlaces, location)
        Spacer(modifier = Modifier.height(16.dp))
        TopButtons(items)
        Spacer(modifier = Modifier.height(16.dp))
        Carousel(items, iPlaces)
        Spacer(modifier = Modifier.height(16.dp))
        BottomButton(items)
    }
}

/**
 * When no featured slot exists and `iPlaces` is empty, no widget is emitted at all. In that case
 * the first part of the column is just the following spacer.
 */
@Composable
private fun FeaturedIPlace(items: List<Item>, iPlaces: List<IPlace>, location: LatLng) {
    val myIPlaceSlot: IPlace?
    val language = Locale.getDefault().language
    // The `any` check guarantees that `lastOrNull` below finds an entry. With several featured
    // slots, only the one nearest the end of `items` is shown.
    if (items.any { it.type == LABEL_DISCOVER_FEATURED }) {
        myIPlaceSlot = items.lastOrNull { it.type == LABEL_DISCOVER_FEATURED }
        // The slot item itself is passed as the place, so the featured content comes from the slot
        // entry rather than from `iPlaces`. Its click handler does nothing.
        IplaceDashboardWidget(place = myIPlaceSlot, language, location, onClick = {})
    } else {
        if (iPlaces.isNotEmpty()) {
            // The fallback is the first entry in `iPlaces`, so the caller's ordering decides which
            // place is featured.
            myIPlaceSlot = iPlaces.first()
            IplaceDashboardWidget(place = myIPlaceSlot, language, location, onClick = {})
        }
    }
}

/**
 * Each side is resolved on its own. Configuring only the right slot, for example, still gives the
 * default Tours button on the left.
 */
@Composable
private fun TopButtons(items: List<Item>) {
    val fragmentButtonData1: FragmentButtonData
    // The last left slot wins. The `!!` below throws if that slot's `url` is null, so a slot entry
    // must carry a key string.
    val myLeftItem = items.lastOrNull { it.type == LABEL_DISCOVER_TOPBUTTONLEFT }
    if (myLeftItem != null) {
        // `LocalContext.current` is read here because `GetFragmentButtonData` is not composable
        // and needs a `Context` to load its strings.
        fragmentButtonData1 = GetFragmentButtonData(myLeftItem.url!!, LocalContext.current)
    } else {
        // This default uses the positional constructor with an empty second argument, unlike the
        // named `text`/`icon` arguments in `GetFragmentButtonData`.
        fragmentButtonData1 = FragmentButtonData(ToursFragment::class.java, "", stringResource(
            R.string.tours), R.drawable.ic_map_black_24dp)
    }
    // Second Button
    val fragmentButtonData2: FragmentButtonData
    // Resolved exactly like the left button, but with the `LABEL_DISCOVER_TOPBUTTONRIGHT` key and
    // `LundiFragment` as the default.
    val myRightItem = items.lastOrNull { it.type == LABEL_DISCOVER_TOPBUTTONRIGHT }
    if (myRightItem != null) {
        fragmentButtonData2 = GetFragmentButtonData(myRightItem.url!!, LocalContext.current)
    } else {
        fragmentButtonData2 = FragmentButtonData(LundiFragment::class.java, "", stringResource(
            R.string.lundi), R.drawable.baseline_auto_awesome_24)
    }
    // `fragmentType` is cast to a `Fragment` subclass type for the button row; both the mapping
    // table and the defaults supply only fragment classes.
    TwoFragmentButtonsHorizontal(
        modifier = Modifier.padding(horizontal = 2.dp),
        fragmentType1 = fragmentButtonData1.fragmentType as Class<out Fragment>,
        icon1 = fragmentButtonData1.icon,
        text1 = fragmentButtonData1.text,
        fragmentType2 = fragmentButtonData2.fragmentType as Class<out Fragment>,
        icon2 = fragmentButtonData2.icon,
        text2 = fragmentButtonData2.text
    )
}

/**
 * With a carousel slot, its places come from `items`, not from `iPlaces`. Without one, all of
 * `iPlaces` is shown under the generic places title, or nothing when `iPlaces` is empty.
 */
@Composable
private fun Carousel(items: List<Item>, iPlaces: List<IPlace>) {
    if (items.any { it.type == LABEL_DISCOVER_CAROUSEL }) {
        val myCarouselSlot = items.lastOrNull { it.type == LABEL_DISCOVER_CAROUSEL }
        // A slot whose `subItemIDs` is null yields an empty ID list, so the carousel is still
        // drawn, just with no places.
        val myIPlacesSlot = myCarouselSlot?.subItemIDs ?: emptyList()
        // The result keeps the order of `items`, not the order of `subItemIDs`. For example, IDs
        // [7, 3] with items ordered 3 then 7 produce 3, 7. IDs that match no item are skipped
        // silently.
        val carouselIPlaces = items.filter { iPlace -> iPlace.id in myIPlacesSlot }
        // The `!!` throws if the chosen carousel slot has no title.
        CarouselWithInfobox(title = myCarouselSlot?.title!!, places = carouselIPlaces)
    } else if (iPlaces.isNotEmpty()) {
        CarouselWithInfobox(title = stringResource(R.string.places), places = iPlaces)
    }
}

/**
 * Maps a slot's key string to a fragment class, a localized label and an icon. Most targets accept
 * two spellings, such as "fragment:Weather" and "fragment:WeatherFragment", which give identical
 * results. Matching is exact and case-sensitive.
 */
fun GetFragmentButtonData(buttonSlotUrl: String, context: Context): FragmentButtonData {
    // Any key not listed, including an empty string, falls to the `else` branch. That branch
    // passes only `NewDashboardFragment` and leaves text and icon to the constructor's defaults.
    return when (buttonSlotUrl) {
        "fragment:PodcastFragment" -> FragmentButtonData(
            PodcastFragment::class.java, text = context.getString(R.string.podcast),
            icon = R.drawable.ic_music_note_black_24dp)
        "fragment:Podcast" -> FragmentButtonData(PodcastFragment::class.java,
            text = context.getString(R.string.podcast),
            icon = R.drawable.ic_music_note_black_24dp)
        "fragment:Tours" -> FragmentButtonData(
            ToursFragment::class.java,
            text = context.getString(R.string.tours),
            icon = R.drawable.ic_map_black_24dp)
        "fragment:TourListFragment" -> FragmentButtonData(
            ToursFragment::class.java,
            text = context.getString(R.string.tours),
            icon = R.drawable.ic_map_black_24dp)
        "fragment:SuggestionsFragment" -> FragmentButtonData(
            SuggestionsFragment::class.java,
            text = context.getString(R.string.nearby),
            icon = R.drawable.ic_explore_white_24dp)
        "fragment:Suggestions" -> FragmentButtonData(
            SuggestionsFragment::class.java,
            text = context.getString(R.string.nearby),
            icon = R.drawable.ic_explore_white_24dp)
        "fragment:CurrencyCalculator" -> FragmentButtonData(
            CurrencyCalcFragment::class.java,
            text = context.getString(R.string.currency_calculator),
            icon = R.drawable.ic_attach_money_black_24dp)
        "fragment:CurrencyCalcFragment" -> FragmentButtonData(
            CurrencyCalcFragment::class.java,
            text = context.getString(R.string.currency_calculator),
            icon = R.drawable.ic_attach_money_black_24dp)
        "fragment:Weather" -> FragmentButtonData(
            WeatherFragment::class.java,
            text = context.getString(R.string.weather),
            icon = R.drawable.ic_wb_sunny_black_24dp)
        "fragment:WeatherFragment" -> FragmentButtonData(
            WeatherFragment::class.java, text = context.getString(R.string.weather),
            icon = R.drawable.ic_wb_sunny_black_24dp
        )
        "fragment:Hotels" -> FragmentButtonData(
            BookingHotelSearchFragment::class.java,
            text = context.getString(R.string.hotel_search),
            icon = R.drawable.ic_hotel_black_24dp)
        "fragment:BookingHotelSearchFragment" -> FragmentButtonData(
            BookingHotelSearchFragment::class.java,
            text = context.getString(R.string.hotel_search),
            icon = R.drawable.ic_hotel_black_24dp)
        "fragment:Wikipedia" -> FragmentButtonData(
            NewWikipediaFragment::class.java,
            text = context.getString(R.string.wikipedia),
            icon = R.drawable.ic_wikipedia)
        "fragment:WikipediaFragment" -> FragmentButtonData(
            NewWikipediaFragment::class.java,
            text = context.getString(R.string.wikipedia),
            icon = R.drawable.ic_wikipedia)
        "fragment:TravelPlannerFragment" -> FragmentButtonData(
            TravelPlannerFragment::class.java,
            text = context.getString(R.string.plan_your_trip),
            icon = R.drawable.ic_access_time_black_24dp)
        "fragment:TravelPlanner" -> FragmentButtonData(
            TravelPlannerFragment::class.java,
            text = context.getString(R.string.plan_your_trip),
            icon = R.drawable.ic_access_time_black_24dp)
        else -> FragmentButtonData(NewDashboardFragment::class.java)
    }
}

/**
 * Works like the top buttons but with a single slot key and `EbookFragment` as the default target.
 */
@Composable
private fun BottomButton(items: List<Item>) {
    val fragmentButtonData: FragmentButtonData
    // `any` ensures that `lastOrNull` finds an entry, so the safe call below never meets a null
    // slot. The `!!` on `url` throws only when the slot itself has no key string.
    if (items.any { it.type == LABEL_DISCOVER_BOTTOMBUTTON }) {
        val myButtonSlot = items.lastOrNull { it.type == LABEL_DISCOVER_BOTTOMBUTTON }
        fragmentButtonData = GetFragmentButtonData(myButtonSlot?.url!!, LocalContext.current)
    } else {
        // The positional form mirrors the top-button defaults: class, empty second argument,
        // label, icon.
        fragmentButtonData = FragmentButtonData(
            EbookFragment::class.java, "",
            stringResource(R.string.ebooks), R.drawable.book)
    }
    // As in the top buttons, the fragment type is cast to a `Fragment` subclass before it is
    // handed to the button.
    BigOpenFragmentButton(
        modifier = Modifier.padding(horizontal = 2.dp),
        fragmentButtonData.fragmentType as Class<out Fragment>,
        fragmentButtonData.icon,
        fragmentButtonData.text
    )
}

/**
 * PREVIEWS
 */

@Preview
@Composable
private fun PreviewMainContentDiscoverOnReal() {
    // Sample data for the preview: five places given as a JSON array whose field names match
    // `Place` properties, such as `id`, `name`, `latitude` and `longitude`.
    val placesJson = """
            [{"id":1,"name":"Austurengjahver","slug":"austurengjahver","intro":"Dampfquelle / Fumarole","description":"Austurengjahver is a steam vent in the south of Kleifarvatn. Fumaroles are openings in the Earth's crust, usually near volcanoes, from which steam and other gases escape. They are formed by the rising of magmatic gases, which cool and condense on their way to the surface. The resulting steam then finds its way through cracks and fissures in the Earth's crust and eventually becomes visible as a steam vent, also known as a fumarole.","description_de":"Austurengjahver ist eine Damp­fquelle im Süden von Kleif­ar­vatn. Fumarolen sind Öffnungen in der Erdkruste, meist in der Nähe von Vulkanen, aus denen Wasserdampf und andere Gase austreten. Sie entstehen durch das Aufsteigen von magmatischen Gasen, die auf ihrem Weg zur Oberfläche abkühlen und kondensieren. Der entstehende Dampf findet dann seinen Weg durch Spalten und Risse in der Erdkruste und wird schließlich als Dampfquelle, also Fumarole, sichtbar.","description_en":"Austurengjahver is a steam vent in the south of Kleifarvatn. Fumaroles are openings in the Earth's crust, usually near volcanoes, from which steam and other gases escape. They are formed by the rising of magmatic gases, which cool and condense on their way to the surface. The resulting steam then finds its way through cracks and fissures in the Earth's crust and eventually becomes visible as a steam vent, also known as a fumarole.","url":"https://www.hotspring-guide.example/hotpots/austurengjahver/","icon_name":"ic_pointer","latitude":63.889214,"longitude":-22.032131},{"id":2,"name":"Biskupslaug (Private!)","slug":"biskupslaug","intro":"","description":"","description_de":"Biskupslaug liegt auf privatem Gelände, bitte sprich mit dem Farmer bevor du den Pool benutzt. Die Straße 767 / 768 führt dich nach Süden zu einem eingezäunten kleinen Hotpot. ","description_en":"Biskupslaug is a private hotpot, you need to ask permission from the landowner residing at the nearby farm. Road 767 / 768 leads you south towards the small pot.","url":"https://www.hotspring-guide.example/hotpots/biskupslaug/","icon_name":"ic_pointer","latitude":65.66037,"longitude":-19.083307},{"id":3,"name":"Blaue Lagune","slug":"blaue-lagune","intro":"","description":"","description_de":"Unter allen Sehenswürdigkeiten in Island ist die Blaue Lagune die vielleicht bekannteste und meistbesuchte. Hierher kann man auch dann gut kommen, wenn man nur auf einem Zwischenhalt in Island ist und hier nur wenige Stunden verbringt. Busse bringen einen regelmäßig vom Flughafen hierher und auch wieder zurück. Hier ein kleiner Tipp für die Budget-Reisenden unter euch: Achtet auf die Fahrzeiten der Busse! In Reykjavik sagt man, dass manche Taxifahrer nur von dem Geld leben, das Touristen die den Bus zum Flug verpasst haben ausgeben. Zur Geschichte der blauen Lagune gibt es viele Versionen und ich muss zugeben am Anfang auch eine unwahre Variante geglaubt zu haben. Auch wenn oft erzählt wird, die Blaue Lagune sei natürlich entstanden und eine Art Naturwunder, entspricht das nicht ganz der Wahrheit. Alles was du in der Blauen Lagune findest, also das Wasser und seine Inhaltsstoffe ist natürlich entstanden. Die Lagune selbst wurde jedoch von Menschenhand erzeugt. Neben der Lagune siehst du ein geothermisches Kraftwerk, welches mit heißen Wasser aus dem Boden Trinkwasser erhitzt das danach in die Hauptstadt gepumpt wird. Das heiße Wasser aus dem Boden landet danach eben in der Blauen Lagune. Es ist weder belastet noch schmutzig, aber es kommt eben nicht ganz auf natürlichem Wege in die Becken. In den letzten Jahren ist die Blaue Lagune derart beliebt geworden, dass man hier nicht mehr ohne Reservierung hinein kommt, außer in den Wintermonaten und auch dann mittlerweile nur noch mit Glück. Man sollte also auf jeden Fall im Voraus buchen und auch das nötige Kleingeld haben. Der reine Eintritt kostet ab 35€ aufwärts bis zum Luxus-Spa-Paket für 165€ und mehr. Ich habe mir nach einer 4 monatigen Langzeitreise zum Abschluss einen Tag in der Blauen Lagune gegönnt und kann es für besondere Anlässe wirklich empfehlen. Es ist einfach ein schönes Spa und ein Erlebnis das man sich schonmal gönnen kann, aber auch nicht muss. Ich würde auf keinen Fall behaupten, ein Islandurlaub ist nicht komplett ohne einen Besuch und deshalb habe ich noch zwei Alternativen für euch.","description_en":"Of all the sights in Iceland, the Blue Lagoon is perhaps the most famous and most visited. It's easy to visit even if you're only stopping over in Iceland for a few hours. Buses regularly bring visitors from the airport here and back again. Here's a tip for budget-conscious travelers: pay attention to the bus schedules! In Reykjavik, it's said that some taxi drivers earn their living by charging tourists who miss their flights because they missed the bus. There are many versions of the story of the Blue Lagoon's origins, and I have to admit that I believed an untrue version at first. Although it's often said that the Blue Lagoon is a natural wonder, that's not entirely true. Everything you find in the Blue Lagoon, including the water and its elements, is naturally occurring. However, the lagoon itself was created by human hands. Next to the lagoon, you'll see a geothermal power plant that heats drinking water with hot water from the ground. The hot water from the ground then ends up in the Blue Lagoon. It's not contaminated or dirty, but it doesn't come into the basins entirely naturally. In recent years, the Blue Lagoon has become so popular that you can no longer get in without a reservation, except during the winter months, and even then you'll need some luck. So you should definitely book in advance and have the necessary cash. Admission costs start at €35 and go up to the luxury spa package for €165 and more. After a 4-month long-term trip, I treated myself to a day at the Blue Lagoon as a finale and I can really recommend it for special occasions. It's simply a beautiful spa and an experience that you can indulge in, but you don't have to. I wouldn't say that a trip to Iceland is incomplete without a visit, so I have two alternatives for you.","url":"https://www.hotspring-guide.example/blaue-lagune-island-blue-lagoon/","icon_name":"ic_pointer","latitude":63.88134,"longitude":-22.45309},{"id":4,"name":"Borhola Kerlingafjöllum","slug":"borhola-kerlingafjollum","intro":"","description":"Not suitable for swimming! The mountains surrounding the high-temperature area Hveradalir in the mountain range Kerlingarfjöll are crisscrossed with hot springs and steam is everywhere. However, bathing here is not allowed and probably not very pleasant either. I recommend making a stop at the Highland Base at Kerlingarfjöll.","description_de":"Nicht zum Baden geeignet! Die Berge rund um das Hochtemperaturgebiet Hveradalir in der Gebirgskette Kerlingarfjöll sind von heißen Quellen durchzogen und dampfen überall. Hier zu baden ist allerdings nicht erlaubt und wahrscheinlich auch nicht besonders angenehm. Ich empfehle einen Halt beim Highland Base at Kerlingarfjöll.","description_en":"Not suitable for swimming! The mountains surrounding the high-temperature area Hveradalir in the mountain range Kerlingarfjöll are crisscrossed with hot springs and steam is everywhere. However, bathing here is not allowed and probably not very pleasant either. I recommend making a stop at the Highland Base at Kerlingarfjöll.","url":"https://www.hotspring-guide.example/hotpots/borhola-kerlingafjollum/","icon_name":"ic_pointer","latitude":64.654076,"longitude":-19.2736},{"id":5,"name":"Brimketill","slug":"brimketill","intro":"The cold pot","description":"Brimketill is indeed a pot, but ice-cold: The naturally occurring rock pool is located directly on or in the Atlantic Ocean and has absolutely no hot water supply. Despite this, the place is worth seeing, and with the relatively newly constructed viewing platform, you can especially enjoy a great view over the sea on stormy days.","description_de":"Brimketill ist zwar ein Pot, aber eiskalt: Der natürlich entstandene Rock-Pool liegt direkt am bzw. im Atlantik und hat absolut keine Warmwasserversorgung. Sehenswert ist der Ort trotzdem und mit der relativ neu aufgebauten Aussichtsplattform kann man sich hier vor allem an stürmischen Tagen einen tollen Anblick übers Meer abholen.","description_en":"Brimketill is indeed a pot, but ice-cold: The naturally occurring rock pool is located directly on or in the Atlantic Ocean and has absolutely no hot water supply. Despite this, the place is worth seeing, and with the relatively newly constructed viewing platform, you can especially enjoy a great view over the sea on stormy days.","url":"https://www.hotspring-guide.example/hotpots/brimketill/","icon_name":"ic_pointer","latitude":63.819107,"longitude":-22.603357}]
    """
    // Gson reads the array into `Place` objects, which are then passed as `iPlaces`, so `Place`
    // must satisfy the `IPlace` parameter type.
    val places = Gson().fromJson(placesJson, Array<Place>::class.java).toList()
    MaterialTheme {
        // Provides the current context again and a `Density` derived from it, so the composables
        // below see both values explicitly.
        CompositionLocalProvider(LocalContext provides LocalContext.current, LocalDensity provides Density(
            LocalContext.current ), ) {
            Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // `items` is empty here, so every section takes its fallback. The result shows the
                // first sample place as featured, Tours and Lundi as top buttons, all five places
                // under the places title and the ebooks button at the bottom. The location is 0,0.
                MainContentDiscover(Modifier, places, listOf(), LatLng(0.0, 0.0))
            }
        }
    }

}
