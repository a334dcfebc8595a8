/*
 * Plugs the hotel feature into the host app as a BaseModule with a fixed name and config flag. Its
 * init hands the work to a new RoomBookingHotelManager built for the given application. The
 * location type chosen at construction decides which init overload runs. For the two known types,
 * that type is also passed on with the locations.
 */
package de.brarifen.android.hotels_booking;

import android.app.Application;

import androidx.annotation.NonNull;

import de.brarifen.android.base.BaseModule;
import de.brarifen.android.hotels_booking.managers.RoomBookingHotelManager;

public class HotelsBooking implements BaseModule {
    public static final String NAME = "HOTELS_BOOKING";
    public static final String CONFIG_FLAG = "plugin_hotels_booking_enabled";
    private final String[] locations;
    private final String locationType;
    public static final String HOTELS_FAVOURITES_FROM_BACKEND = "HOTELS_FAVOURITES_FROM_BACKEND";
    public static final String HOTELS_IN_COUNTRY_FROM_BACKEND = "HOTELS_IN_COUNTRY_FROM_BACKEND";
    /**
     * Both arguments are stored as given, and the array is not copied; nothing is checked until
     * init runs.
     */
    public HotelsBooking(@NonNull String locationType, @NonNull String[] locations) {
        this.locationType = locationType;
        this.locations = locations;
    }

    @Override
    public void init(Application application, Callback callback) {
        // A switch on a String throws NullPointerException if locationType is null. Any value
        // other than the two constants falls to the default branch, which calls the init overload
        // that takes no type.
        switch (locationType) {
            case HOTELS_FAVOURITES_FROM_BACKEND:
                (new RoomBookingHotelManager(application)).init(application, callback, HOTELS_FAVOURITES_FROM_BACKEND, locations);
                break;
            case HOTELS_IN_COUNTRY_FROM_BACKEND:
                (new RoomBookingHotelManager(application)).init(application, callback, HOTELS_IN_COUNTRY_FROM_BACKEND, locations);
                break;
            default:
                (new RoomBookingHotelManager(application)).init(application, callback, locations);
                break;
        }


    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getConfigFlag() {
        return CONFIG_FLAG;
    }
}
