/*
 * Declares the Retrofit calls used to fetch hotel lists. The backend call returns a plain list for
 * one country. The three "hotels" calls return a paged BookingResult and differ only in the id
 * filter they send.
 */
package de.brarifen.android.hotels_booking.api;

import de.brarifen.android.hotels_booking.model.BookingHotel;
import de.brarifen.android.hotels_booking.model.BookingResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for BookingHotelService, provided by Retrofit.
 */
public interface BookingHotelService {

    /**
     * The leading slash makes this path absolute from the host, so any path in the base URL is
     * dropped.
     */
    @GET("/api/booking_hotels/hotels/{country}/minified")
    Call<List<BookingHotel>> getAllBookingHotelsFromBackend(@Path("country") String country);

    /**
     * This path is relative and is appended to the base URL's path. Retrofit repeats array
     * queries, e.g. city_ids=1&city_ids=2. offset and rows select one page.
     */
    @GET("hotels")
    Call<BookingResult> getAllBookingHotelsInCity(@Query(value = "city_ids") String[] cityIds,
                                                  @Query(value = "extras") String[] extras,
                                                  @Query(value = "language") String language,
                                                  @Query(value = "offset") int offset,
                                                  @Query(value = "rows") int rowsPerPage);

    /**
     * Same query as the city call, filtered by country_ids instead.
     */
    @GET("hotels")
    Call<BookingResult> getAllBookingHotelsInCountry(@Query(value = "country_ids") String[] countryIds,
                                                  @Query(value = "extras") String[] extras,
                                                  @Query(value = "language") String language,
                                                  @Query(value = "offset") int offset,
                                                  @Query(value = "rows") int rowsPerPage);

    /**
     * Same query as the city call, filtered by region_ids instead.
     */
    @GET("hotels")
    Call<BookingResult> getAllBookingHotelsInRegion(@Query(value = "region_ids") String[] regionIds,
                                                  @Query(value = "extras") String[] extras,
                                                  @Query(value = "language") String language,
                                                  @Query(value = "offset") int offset,
                                                  @Query(value = "rows") int rowsPerPage);

}
