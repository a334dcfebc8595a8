/*
 * Retrofit description of two backend endpoints: one reads the list of countdown to-do items, the
 * other posts a travel countdown and gets a response object.
 */
package de.brarifen.android.travelcountdown.api;

import de.brarifen.android.travelcountdown.model.TravelCountdown;
import de.brarifen.android.travelcountdown.model.TravelCountdownResponse;
import de.brarifen.android.travelcountdown.model.TravelCountdownTodoItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface TravelCountdownTodoItemService {
    /**
     * Paths are relative, so Retrofit resolves them against the base URL of whatever builds this
     * service.
     */
    @GET("travelcountdowntodoitems/")
    Call<List<TravelCountdownTodoItem>> getItems();

    @POST("travelcountdown/")
    Call<TravelCountdownResponse> storeTravelCountdown(@Body TravelCountdown travelcountdown);
}
