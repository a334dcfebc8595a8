package de.brarifen.android.hotels_booking.managers;

import android.content.Context;

import de.brarifen.android.base.managers.BaseApiManager;
import de.brarifen.android.hotels_booking.R;
import de.brarifen.android.hotels_booking.api.BookingHotelService;
import de.brarifen.android.hotels_booking.model.BookingHotel;
import de.brarifen.android.hotels_booking.model.BookingResult;

import java.util.List;

import retrofit2.Callback;

/**
 * Manager class for API calls from and to the backend
 */

public class ApiManager extends BaseApiManager {

    /**
     * ApiManager constructor.
     * @param context Context
     */
    public ApiManager(Context context) {
        super(context);
    }

    /**
     * Gets the BookingHotelService for calls to the backend or the Booking.com API.
     *
     * @param context Context
     * @param useBackend true = get the BACKEND service, false = get the BOOKING service
     * @return BookingHotelService object
     */
    private BookingHotelService getService(Context context, boolean useBackend) {
        if(useBackend) {
            // Both services are built with the same two flags; only the base URL differs.
            return (BookingHotelService) getService(BookingHotelService.class, context.getString(R.string.backend_base_url), false, true);
        }
        return (BookingHotelService) getService(BookingHotelService.class, context.getString(R.string.booking_com_api_url), false, true);
    }

    public void fetchAllHotelsForCountry(Context context, Callback<List<BookingHotel>> callback, String country) {
        // The backend call uses the country string exactly as passed, with no auth set.
        getService(context, true).getAllBookingHotelsFromBackend(country).enqueue(callback);
    }

    /**
     * Perform a GET request for all Booking Hotels in a country from the Booking.com API.
     *
     * @param context Context
     * @param callback After finishing a call onResponse() or onFailure() is called.
     * @param countryIds The country codes to get booking hotels in.
     * @param langCodes The language code to get the hotel information in.
     * @param offset The offset to start with hotels (eg. if 20 hotels were already fetched offset should be 20).
     * @param rows The number of rows to be fetched with this call.
     */
    public void fetchHotelsForCountry(Context context, Callback<BookingResult> callback, String[] countryIds, String langCodes, int offset, int rows) {
        // TODO: fill in correct credentials
        auth("", "");
        // auth must run before the service is built here, since the service is created after it.
        BookingHotelService service = getService(context, false);
        // "hotel_info" and "hotel_description" are requested as extras so that each result
        // includes its details and description.
        service.getAllBookingHotelsInCountry(countryIds, new String[] {"hotel_info", "hotel_description"}, langCodes, offset, rows).enqueue(callback);
    }

    /**
     * Perform a GET request for all Booking Hotels in a region from the Booking.com API.
     *
     * @param context Context
     * @param callback After finishing a call onResponse() or onFailure() is called.
     * @param regionIds The region codes to get booking hotels in.
     * @param langCodes The language code to get the hotel information in.
     * @param offset The offset to start with hotels (eg. if 20 hotels were already fetched offset should be 20).
     * @param rows The number of rows to be fetched with this call.
     */
    public void fetchHotelsForRegion(Context context, Callback<BookingResult> callback, String[] regionIds, String langCodes, int offset, int rows) {
        // TODO: fill in correct credentials
        auth("", "");
        BookingHotelService service = getService(context, false);
        // Uses the same extras and paging contract as fetchHotelsForCountry.
        service.getAllBookingHotelsInRegion(regionIds, new String[] {"hotel_info", "hotel_description"}, langCodes, offset, rows).enqueue(callback);
    }

    /**
     * Perform a GET request for all Booking Hotels in a city from the Booking.com API.
     *
     * @param context Context
     * @param callback After finishing a call onResponse() or onFailure() is called.
     * @param cityIds The city codes to get booking hotels in.
     * @param langCodes The language code to get the hotel information in.
     * @param offset The offset to start with hotels (eg. if 20 hotels were already fetched offset should be 20).
     * @param rows The number of rows to be fetched with this call.
     */
    public void fetchHotelsForCity(Context context, Callback<BookingResult> callback, String[] cityIds, String langCodes, int offset, int rows) {
        // TODO: fill in correct credentials
        auth("", "");
        BookingHotelService service = getService(context, false);
        // Uses the same extras and paging contract as fetchHotelsForCountry.
        service.getAllBookingHotelsInCity(cityIds, new String[] {"hotel_info", "hotel_description"}, langCodes, offset, rows).enqueue(callback);
    }

}
