/*
 * Enumerates place categories; each constant bundles a numeric id, a string resource for its
 * label, a drawable resource for its icon and zero or more mapping strings, all exposed as public
 * fields.
 */
package de.brarifen.android.base.enums

import de.brarifen.android.base.R

/**
 * Ids run from 1 to 17 without repeats but not in declaration order (GASSTATION 5 comes before
 * HOTEL 4), so a constant's ordinal and its id differ.
 */
enum class PlaceType(@JvmField val id: Int, @JvmField val description_resorce: Int, @JvmField val icon_resource: Int, vararg val osm_mapping: String) {
    PLACE(1, R.string.place, R.drawable.ic_pointer),
    TOUR(2, R.string.tour, R.drawable.ic_pointer),
    AIRBNB(6, R.string.airbnb, R.drawable.ic_pointer),
    NORTHERNLIGHTS(10, R.string.northernlights, R.drawable.ic_pointer),
    BLOGPOST(11, R.string.blogpost, R.drawable.ic_pointer),
    BLOGCATEGORY(12, R.string.blogcategory, R.drawable.ic_pointer),

    GASSTATION(5, R.string.gas_stations, R.drawable.ic_local_gas_station_black_24dp),
    HOTEL(4, R.string.hotels, R.drawable.ic_hotel_black_24dp),
    /**
     * Mapping strings are given as a key then a value; constants that pass none get an empty
     * array.
     */
    CAMPSITE(3, R.string.campsites, R.drawable.ic_panorama_black_24dp, "tourism", "camp_site"),
    ATM(7, R.string.atms, R.drawable.ic_attach_money_black_24dp, "amenity", "atm"),
    BUSSTOP(8, R.string.busstops, R.drawable.ic_directions_bus_black_24dp, "highway", "bus_stop"),
    SUPERMARKET(9, R.string.supermarkets, R.drawable.ic_local_grocery_store_black_24dp, "shop", "supermarket"),
    CAFE(13, R.string.cafe, R.drawable.ic_coffee_black_24dp, "amenity", "cafe"),
    ATTRACTION(14, R.string.attraction, R.drawable.ic_star_black_24dp, "tourism", "attraction"),
    VIEWPOINT(15, R.string.viewpoint, R.drawable.ic_viewpoint_black_24dp, "tourism", "viewpoint"),
    /**
     * Shares GASSTATION's label and icon but has its own id and mapping.
     */
    FUEL(16, R.string.gas_stations, R.drawable.ic_local_gas_station_black_24dp, "amenity", "fuel"),
    AERSLABELGIR(17, R.string.aerslabelgir, R.drawable.ic_aerslabelgir)
}
