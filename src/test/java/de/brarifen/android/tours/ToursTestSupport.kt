/*
 * Test fixtures for the tours module: a helper that wipes the tours database between tests, and
 * JSON for three places and two tours. The helper closes the shared instance, so it belongs after
 * a test is done with the database.
 */
package de.brarifen.android.tours

import android.content.Context
import de.brarifen.android.tours.db.ToursDatabase

/** Closes the tours database, forgets it as a new start of the app does, and deletes it: each test starts without one. */
fun deleteToursDatabase(context: Context) {
    // INSTANCE is static, which is why get(null) and set(null, null) work on it; a null value
    // means no database was opened.
    val field = ToursDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as ToursDatabase?)?.close()
    field.set(null, null)
    context.deleteDatabase(ToursDatabase.DB_NAME)
}

/**
 * The places differ in which fields they carry: Gullfoss has an empty German and English
 * description and an empty url, and Þingvellir has no intro, url or German description.
 */
const val PLACES_JSON = """[
 {"id":1,"name":"Geysir","slug":"geysir","intro":"Hot spring","description":"Hot spring","description_de":"Heiße Quelle","description_en":"The great geyser","url":"http://localhost:8765/places/geysir","icon_name":"ic_pointer","latitude":64.3104,"longitude":-20.3024},
 {"id":2,"name":"Gullfoss","slug":"gullfoss","description":"Waterfall","description_de":"","description_en":"","url":"","icon_name":"ic_pointer","latitude":64.3271,"longitude":-20.1199},
 {"id":3,"name":"Þingvellir","slug":"thingvellir","description":"National park","description_en":"Where the plates meet","icon_name":"ic_pointer","latitude":64.2559,"longitude":-21.1299}]"""

/**
 * Tour 10 lists its places as 3, 1, 2, not in id order; tour 11 has no description_en and holds
 * only Gullfoss.
 */
const val TOURS_JSON = """[
 {"id":10,"name":"Golden Circle","description":"Three sights","description_en":"Geysir, Gullfoss and Þingvellir","latitude":64.3,"longitude":-20.6,"icon":0,"icon_name":"ic_pointer","iap_sku":"tour_golden_circle","picture_name":"golden","purchased":false,"zoomlevel":8,"isGuided":true,"places":[3,1,2]},
 {"id":11,"name":"Arctic Coast Way","description":"The north","latitude":66.1,"longitude":-18.0,"icon":0,"icon_name":"ic_pointer","iap_sku":"tour_arctic_coast_way","picture_name":"arctic","purchased":false,"zoomlevel":7,"isGuided":false,"places":[2]}]"""
