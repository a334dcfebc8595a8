/*
 * Builds the in-country dashboard as one vertical stack: a featured place, a large top button, a
 * place-type carousel, two side-by-side buttons, a row of weather and exchange-rate cards, and a
 * northern-lights button. The featured slot and the three buttons each search the items list for
 * an entry whose type_2 equals one of the label constants below. When there is a match, the last
 * matching entry is used. Otherwise each button falls back to a fixed fragment, string and icon,
 * and the featured slot falls back to the place closest to the given location. The carousel
 * entries come from getPlaces, which reads its labels from the current Context.
 */
package de.brarifen.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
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
import de.brarifen.android.aurora.fragments.AuroraFragment
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.base.model.Item
import de.brarifen.android.base.ui.BigOpenFragmentButton
import de.brarifen.android.base.ui.FragmentButtonData
import de.brarifen.android.base.ui.TwoFragmentButtonsHorizontal
import de.brarifen.android.currencycalculator.ui.ExchangeRateDashboardCard
import de.brarifen.android.hotels_booking.ui.BookingHotelSearchFragment
import de.brarifen.android.tours.fragments.ToursFragment
import de.brarifen.android.tours.model.Place
import de.brarifen.android.weather.ui.WeatherDashboardCard
import de.brarifen.app.R
import de.brarifen.app.fragments.SuggestionsFragment
import java.util.Locale

/**
 * Items whose type_2 equals this label configure the left bottom button. When several match, the
 * last one in the list is used.
 */
const val LABEL_INCOUNTRY_BOTTOMBUTTONLEFT: String = "dashboard:incountry:bottombuttonleft"

/**
 * Items whose type_2 equals this label configure the right bottom button, using the same
 * last-match rule as the left one.
 */
const val LABEL_INCOUNTRY_BOTTOMBUTTONRIGHT: String = "dashboard:incountry:bottombuttonright"

/**
 * An item with this type_2 replaces the default top button, which otherwise opens
 * SuggestionsFragment.
 */
const val LABEL_INCOUNTRY_TOPBUTTON: String = "dashboard:incountry:topbutton"

/**
 * An item with this type_2 is shown as the featured entry in place of the nearest IPlace.
 */
const val LABEL_INCOUNTRY_FEATURED: String = "dashboard:incountry:featured"


/**
 * Lays out the whole dashboard. The items list drives the featured slot and the three buttons,
 * while iPlaces is used only when no featured item exists. The location feeds both the
 * nearest-place choice and the weather card.
 */
@Composable
fun MainContentInCountry(
    modifier: Modifier = Modifier,
    iPlaces: List<IPlace>,
    items: List<Item>,
    location: LatLng
) {

    // The caller's modifier is extended with fillMaxSize, so anything the caller passes is applied
    // before the size constraint.
    Column(modifier.fillMaxSize()) {

        // Shows either the last featured item or the closest IPlace. If neither exists, it emits
        // nothing and the stack starts with the spacer below.
        FeaturedIPlace(items, iPlaces, location)

        Spacer(Modifier.height(16.dp))

        TopButton(items)

        Spacer(Modifier.height(16.dp))

        // The carousel list is rebuilt from string resources of the current composition Context on
        // each recomposition, so the labels follow the active locale.
        PlaceTypeCarousel(places = getPlaces(LocalContext.current))

        Spacer(Modifier.height(16.dp))

        BottomButtons(items)

        Spacer(Modifier.height(16.dp))

        // The weather card receives the same location used for the nearest-place choice.
        Widgets(location)

        // This spacer sets only a width inside a Column, so it adds no vertical gap between the
        // widgets and the northern-lights button.
        Spacer(Modifier.width(4.dp))

        // This button is always shown and is not configurable through items.
        BigOpenFragmentButton(
            fragmentType = AuroraFragment::class.java,
            icon = R.drawable.ic_notification,
            text = stringResource(R.string.northernlights)
        )

        Spacer(Modifier.width(4.dp))
    }
}

/**
 * Each side of the button pair is chosen on its own, so one side can come from an item while the
 * other uses its default.
 */
@Composable
private fun BottomButtons(items: List<Item>) {

    // lastOrNull returns the last matching item. For example, with two items labelled bottom-left
    // at indices 2 and 5, the one at index 5 wins. It returns null when none match.
    val _dashboard_bottomButtonLeft =
        items.lastOrNull { it.type_2 == LABEL_INCOUNTRY_BOTTOMBUTTONLEFT }

    val _dashboard_bottomButtonRight =
        items.lastOrNull { it.type_2 == LABEL_INCOUNTRY_BOTTOMBUTTONRIGHT }

    // A matching item must carry a non-null url, because the !! operator throws
    // NullPointerException on null. Without a match, the left side defaults to ToursFragment with
    // the tours label and a map icon.
    val data1 = if (_dashboard_bottomButtonLeft != null) {
        GetFragmentButtonData(_dashboard_bottomButtonLeft.url!!, LocalContext.current)
    } else {
        FragmentButtonData(ToursFragment::class.java, "", stringResource(R.string.tours), R.drawable.ic_map_black_24dp)
    }
    // Without a match, the right side defaults to BookingHotelSearchFragment with the hotels label
    // and a hotel icon.
    val data2 = if (_dashboard_bottomButtonRight != null) {
        GetFragmentButtonData(_dashboard_bottomButtonRight.url!!, LocalContext.current)
    } else {
        FragmentButtonData(BookingHotelSearchFragment::class.java, "", stringResource(R.string.hotels), R.drawable.ic_hotel_black_24dp)
    }
    // Each fragmentType is cast to Class<out Fragment> so it can be passed to
    // TwoFragmentButtonsHorizontal together with that button's icon and text. Only the icon and
    // text are forwarded, not the second FragmentButtonData argument.
    TwoFragmentButtonsHorizontal(
        modifier = Modifier.padding(horizontal = 2.dp),
        data1.fragmentType as Class<out Fragment>, data1.icon, data1.text,
        data2.fragmentType as Class<out Fragment>, data2.icon, data2.text,
    )
}

/**
 * Returns a fixed list of eleven carousel entries in display order. Each entry pairs a numeric id,
 * a drawable and a string read from the given Context, and the numbers are passed through exactly
 * as written.
 */
fun getPlaces(c: Context): List<PlaceType> {

    // The order here is the order the carousel receives. The numeric ids are not sorted, so
    // reordering these lines changes what the user sees first.
    val places = listOf(
        PlaceType(11, R.drawable.ic_pointer, c.getString(R.string.blogposts)),

        PlaceType(4, R.drawable.ic_hotel_black_24dp, c.getString(R.string.hotels)),
        PlaceType(5, R.drawable.ic_local_gas_station_black_24dp, c.getString(R.string.gas_stations)),

        PlaceType(17, R.drawable.ic_aerslabelgir, c.getString(R.string.aerslabelgir)),

        PlaceType(15, R.drawable.ic_viewpoint_black_24dp, c.getString(R.string.viewpoints)),
        PlaceType(14, R.drawable.ic_star_black_24dp, c.getString(R.string.attractions)),

        PlaceType(3, R.drawable.ic_panorama_black_24dp, c.getString(R.string.campsites)),
        PlaceType(7, R.drawable.ic_attach_money_black_24dp, c.getString(R.string.atms)),
        PlaceType(8, R.drawable.ic_directions_bus_black_24dp, c.getString(R.string.busstops)),
        PlaceType(13, R.drawable.ic_coffee_black_24dp, c.getString(R.string.cafes)),
        PlaceType(9, R.drawable.ic_local_grocery_store_black_24dp, c.getString(R.string.supermarkets)),
    )
    return places
}

/**
 * Chooses between the configured top button and a SuggestionsFragment default, then renders it as
 * a full-width BigOpenFragmentButton.
 */
@Composable
private fun TopButton(items: List<Item>) {
    // The any check decides the branch. Inside the branch, lastOrNull cannot return null, because
    // at least one item matched.
    val dashboard_topButton =
        items.any { it.type_2 == LABEL_INCOUNTRY_TOPBUTTON }

    val topbutton_data = if (dashboard_topButton) {
        val _dashboard_topButton =
            items.lastOrNull { it.type_2 == LABEL_INCOUNTRY_TOPBUTTON }
        // The ?. is followed by !!, so a matching item whose url is null throws here, just as in
        // BottomButtons.
        GetFragmentButtonData(_dashboard_topButton?.url!!, LocalContext.current)
    } else {
        // The default opens SuggestionsFragment with the nearby label and an explore icon. Its
        // second argument is an empty string, as in the bottom-button defaults.
        FragmentButtonData(
            SuggestionsFragment::class.java,
            "",
            stringResource(R.string.nearby),
            R.drawable.ic_explore_white_24dp
        )
    }
    // The cast to Class<out Fragment> is needed to fit BigOpenFragmentButton's parameter. Only
    // fragmentType, icon and text from the data are passed on.
    BigOpenFragmentButton(
        modifier = Modifier.padding(horizontal = 2.dp),
        topbutton_data.fragmentType as Class<out Fragment>, topbutton_data.icon, topbutton_data.text
    )
}

/**
 * Picks at most one entry for the top of the dashboard. A featured item takes priority over any
 * IPlace, and with no featured item and no places nothing is drawn.
 */
@Composable
private fun FeaturedIPlace(items: List<Item>, iPlaces: List<IPlace>, location: LatLng) {
    // The language is the ISO code of the device's default locale, for example de on a German
    // device. It is handed to the widget on every call.
    val language = Locale.getDefault().language
    // When several items carry the featured label, the last one in the list is shown.
    val featuredData =
        items.any { it.type_2 == LABEL_INCOUNTRY_FEATURED }
    if (featuredData) {
        val featured = items.lastOrNull { it.type_2 == LABEL_INCOUNTRY_FEATURED }
        IplaceDashboardWidget(featured, language, location, onClick = {})
    } else if (iPlaces.isNotEmpty()) {
        // minBy throws on an empty list, so the isNotEmpty check above is required. For example,
        // with places 5 km and 12 km from location, the 5 km one is chosen, and on a tie the first
        // in list order wins.
        val closest = iPlaces.minBy { it -> it.getDistanceTo(location) }
        // Both branches pass an empty onClick lambda, so tapping the featured widget does nothing
        // from this screen.
        IplaceDashboardWidget(closest, language, location, onClick = {})
    }
}

@Composable
private fun Widgets(location: LatLng) {
    // Each card gets weight 1f, so the two cards split the row width equally after the 4.dp spacer
    // between them.
    Row(Modifier
        .fillMaxWidth()
        .padding(horizontal = 2.dp)
    ) {

        WeatherDashboardCard(Modifier.weight(1f), location)

        Spacer(Modifier.width(4.dp))

        ExchangeRateDashboardCard(Modifier.weight(1f))
    }
}

/**
 * This preview is rendered only by Android Studio tooling and takes no part in the running app.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewMainContentInCountryOnReal() {
    // The raw JSON is an array of place objects with names, descriptions in several languages,
    // coordinates and icon names, parsed below into Place objects.
    val jsonInput = """
            [{"id":1,"name":"Austurengjahver","slug":"austurengjahver","intro":"Dampfquelle / Fumarole","description":"Austurengjahver is a steam vent in the south of Kleifarvatn. Fumaroles are openings in the Earth's crust, usually near volcanoes, from which steam and other gases escape. They are formed by the rising of magmatic gases, which cool and condense on their way to the surface. The resulting steam then finds its way through cracks and fissures in the Earth's crust and eventually becomes visible as a steam vent, also known as a fumarole.","description_de":"Austurengjahver ist eine Damp­fquelle im Süden von Kleif­ar­vatn. Fumarolen sind Öffnungen in der Erdkruste, meist in der Nähe von Vulkanen, aus denen Wasserdampf und andere Gase austreten. Sie entstehen durch das Aufsteigen von magmatischen Gasen, die auf ihrem Weg zur Oberfläche abkühlen und kondensieren. Der entstehende Dampf findet dann seinen Weg durch Spalten und Risse in der Erdkruste und wird schließlich als Dampfquelle, also Fumarole, sichtbar.","description_en":"Austurengjahver is a steam vent in the south of Kleifarvatn. Fumaroles are openings in the Earth's crust, usually near volcanoes, from which steam and other gases escape. They are formed by the rising of magmatic gases, which cool and condense on their way to the surface. The resulting steam then finds its way through cracks and fissures in the Earth's crust and eventually becomes visible as a steam vent, also known as a fumarole.","url":"https://www.travelguide.example/hotpots/austurengjahver/","icon_name":"ic_pointer","latitude":63.889214,"longitude":-22.032131},{"id":2,"name":"Biskupslaug (Private!)","slug":"biskupslaug","intro":"","description":"","description_de":"Biskupslaug liegt auf privatem Gelände, bitte sprich mit dem Farmer bevor du den Pool benutzt. Die Straße 767 / 768 führt dich nach Süden zu einem eingezäunten kleinen Hotpot. ","description_en":"Biskupslaug is a private hotpot, you need to ask permission from the landowner residing at the nearby farm. Road 767 / 768 leads you south towards the small pot.","url":"https://www.travelguide.example/hotpots/biskupslaug/","icon_name":"ic_pointer","latitude":65.66037,"longitude":-19.083307},{"id":3,"name":"Blaue Lagune","slug":"blaue-lagune","intro":"","description":"","description_de":"Unter allen Sehenswürdigkeiten in Island ist die Blaue Lagune die vielleicht bekannteste und meistbesuchte. Hierher kann man auch dann gut kommen, wenn man nur auf einem Zwischenhalt in Island ist und hier nur wenige Stunden verbringt. Busse bringen einen regelmäßig vom Flughafen hierher und auch wieder zurück. Hier ein kleiner Tipp für die Budget-Reisenden unter euch: Achtet auf die Fahrzeiten der Busse! In Reykjavik sagt man, dass manche Taxifahrer nur von dem Geld leben, das Touristen die den Bus zum Flug verpasst haben ausgeben. Zur Geschichte der blauen Lagune gibt es viele Versionen und ich muss zugeben am Anfang auch eine unwahre Variante geglaubt zu haben. Auch wenn oft erzählt wird, die Blaue Lagune sei natürlich entstanden und eine Art Naturwunder, entspricht das nicht ganz der Wahrheit. Alles was du in der Blauen Lagune findest, also das Wasser und seine Inhaltsstoffe ist natürlich entstanden. Die Lagune selbst wurde jedoch von Menschenhand erzeugt. Neben der Lagune siehst du ein geothermisches Kraftwerk, welches mit heißen Wasser aus dem Boden Trinkwasser erhitzt das danach in die Hauptstadt gepumpt wird. Das heiße Wasser aus dem Boden landet danach eben in der Blauen Lagune. Es ist weder belastet noch schmutzig, aber es kommt eben nicht ganz auf natürlichem Wege in die Becken. In den letzten Jahren ist die Blaue Lagune derart beliebt geworden, dass man hier nicht mehr ohne Reservierung hinein kommt, außer in den Wintermonaten und auch dann mittlerweile nur noch mit Glück. Man sollte also auf jeden Fall im Voraus buchen und auch das nötige Kleingeld haben. Der reine Eintritt kostet ab 35€ aufwärts bis zum Luxus-Spa-Paket für 165€ und mehr. Ich habe mir nach einer 4 monatigen Langzeitreise zum Abschluss einen Tag in der Blauen Lagune gegönnt und kann es für besondere Anlässe wirklich empfehlen. Es ist einfach ein schönes Spa und ein Erlebnis das man sich schonmal gönnen kann, aber auch nicht muss. Ich würde auf keinen Fall behaupten, ein Islandurlaub ist nicht komplett ohne einen Besuch und deshalb habe ich noch zwei Alternativen für euch.","description_en":"Of all the sights in Iceland, the Blue Lagoon is perhaps the most famous and most visited. It's easy to visit even if you're only stopping over in Iceland for a few hours. Buses regularly bring visitors from the airport here and back again. Here's a tip for budget-conscious travelers: pay attention to the bus schedules! In Reykjavik, it's said that some taxi drivers earn their living by charging tourists who miss their flights because they missed the bus. There are many versions of the story of the Blue Lagoon's origins, and I have to admit that I believed an untrue version at first. Although it's often said that the Blue Lagoon is a natural wonder, that's not entirely true. Everything you find in the Blue Lagoon, including the water and its elements, is naturally occurring. However, the lagoon itself was created by human hands. Next to the lagoon, you'll see a geothermal power plant that heats drinking water with hot water from the ground. The hot water from the ground then ends up in the Blue Lagoon. It's not contaminated or dirty, but it doesn't come into the basins entirely naturally. In recent years, the Blue Lagoon has become so popular that you can no longer get in without a reservation, except during the winter months, and even then you'll need some luck. So you should definitely book in advance and have the necessary cash. Admission costs start at €35 and go up to the luxury spa package for €165 and more. After a 4-month long-term trip, I treated myself to a day at the Blue Lagoon as a finale and I can really recommend it for special occasions. It's simply a beautiful spa and an experience that you can indulge in, but you don't have to. I wouldn't say that a trip to Iceland is incomplete without a visit, so I have two alternatives for you.","url":"https://www.travelguide.example/blaue-lagune-island-blue-lagoon/","icon_name":"ic_pointer","latitude":63.88134,"longitude":-22.45309},{"id":4,"name":"Borhola Kerlingafjöllum","slug":"borhola-kerlingafjollum","intro":"","description":"Not suitable for swimming! The mountains surrounding the high-temperature area Hveradalir in the mountain range Kerlingarfjöll are crisscrossed with hot springs and steam is everywhere. However, bathing here is not allowed and probably not very pleasant either. I recommend making a stop at the Highland Base at Kerlingarfjöll.","description_de":"Nicht zum Baden geeignet! Die Berge rund um das Hochtemperaturgebiet Hveradalir in der Gebirgskette Kerlingarfjöll sind von heißen Quellen durchzogen und dampfen überall. Hier zu baden ist allerdings nicht erlaubt und wahrscheinlich auch nicht besonders angenehm. Ich empfehle einen Halt beim Highland Base at Kerlingarfjöll.","description_en":"Not suitable for swimming! The mountains surrounding the high-temperature area Hveradalir in the mountain range Kerlingarfjöll are crisscrossed with hot springs and steam is everywhere. However, bathing here is not allowed and probably not very pleasant either. I recommend making a stop at the Highland Base at Kerlingarfjöll.","url":"https://www.travelguide.example/hotpots/borhola-kerlingafjollum/","icon_name":"ic_pointer","latitude":64.654076,"longitude":-19.2736},{"id":5,"name":"Brimketill","slug":"brimketill","intro":"The cold pot","description":"Brimketill is indeed a pot, but ice-cold: The naturally occurring rock pool is located directly on or in the Atlantic Ocean and has absolutely no hot water supply. Despite this, the place is worth seeing, and with the relatively newly constructed viewing platform, you can especially enjoy a great view over the sea on stormy days.","description_de":"Brimketill ist zwar ein Pot, aber eiskalt: Der natürlich entstandene Rock-Pool liegt direkt am bzw. im Atlantik und hat absolut keine Warmwasserversorgung. Sehenswert ist der Ort trotzdem und mit der relativ neu aufgebauten Aussichtsplattform kann man sich hier vor allem an stürmischen Tagen einen tollen Anblick übers Meer abholen.","description_en":"Brimketill is indeed a pot, but ice-cold: The naturally occurring rock pool is located directly on or in the Atlantic Ocean and has absolutely no hot water supply. Despite this, the place is worth seeing, and with the relatively newly constructed viewing platform, you can especially enjoy a great view over the sea on stormy days.","url":"https://www.travelguide.example/hotpots/brimketill/","icon_name":"ic_pointer","latitude":63.819107,"longitude":-22.603357}]
    """

    // Gson maps each JSON object onto a Place by field name. Unknown keys are ignored and missing
    // ones are left at Gson's defaults.
    val places = Gson().fromJson(jsonInput, Array<Place>::class.java).toList()

    // All distances in the preview are measured from latitude 0 and longitude 0.
    val location = LatLng(0.0, 0.0)

    MaterialTheme {
        // The current Context is provided again, along with a Density built from it, so that child
        // composables reading LocalDensity get values derived from that Context.
        CompositionLocalProvider(
            LocalContext provides LocalContext.current,
            LocalDensity provides Density(LocalContext.current)
        ) {
            Column {
                // The parsed places are passed as the third argument, after Modifier, and an empty
                // list is passed as the fourth.
                MainContentDiscover(Modifier, places, emptyList(), location)
            }
        }
    }
}
