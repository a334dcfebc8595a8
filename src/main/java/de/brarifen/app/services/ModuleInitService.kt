/*
 * Builds a fixed set of feature modules each time the service receives a start command and hands
 * them, with the application, to the inherited initModules. The base class's start handling runs
 * first, and the service then asks not to be restarted automatically.
 */
package de.brarifen.app.services

import android.app.Application
import android.content.Intent
import de.brarifen.android.aerslabelgir.Aerslabelgir
import de.brarifen.android.aurora.Aurora
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.services.BaseModuleInitService
import de.brarifen.android.blogposts.Blogposts
import de.brarifen.android.currencycalculator.CurrencyCalculator
import de.brarifen.android.ebooks.Ebooks
import de.brarifen.android.gasvaktin.Gasvaktin
import de.brarifen.android.geofencing.Geofencing
import de.brarifen.android.hotels_booking.HotelsBooking
import de.brarifen.android.lundi.Lundi
import de.brarifen.android.osm.OSM
import de.brarifen.android.podcast.Podcast
import de.brarifen.android.roadconditions.Roadconditions
import de.brarifen.android.tours.Tours
import de.brarifen.android.travelcountdown.TravelCountdown
import de.brarifen.android.weather.Weather
import de.brarifen.android.wikipedia.Wikipedia

class ModuleInitService : BaseModuleInitService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs the base class's start handling before any module is created.
        super.onStartCommand(intent, flags, startId)
        // A fresh instance of every module is constructed on each start command, so repeated
        // starts build new objects rather than reusing earlier ones.
        val modules = arrayOf<BaseModule>(
            Weather(),
            CurrencyCalculator(),
            Roadconditions(),
            Podcast(),
            Wikipedia(),
            Geofencing(true),
            OSM(),
            Gasvaktin(),
            Tours(),
            Ebooks(),
            Blogposts(true, true),
            TravelCountdown(),
            Lundi(),
            Aerslabelgir(),
            HotelsBooking(
                "HOTELS_IN_COUNTRY_FROM_BACKEND",
                arrayOf("is")
            ),
            Aurora(),
        )

        val application: Application = application
        initModules(application, *modules)

        // START_NOT_STICKY: if the system kills the process after this returns, the service is not
        // recreated until something starts it again.
        return START_NOT_STICKY
    }

}
