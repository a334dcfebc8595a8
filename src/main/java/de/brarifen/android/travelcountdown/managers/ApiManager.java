/*
 * Builds Retrofit services on the inherited HTTP client builder and runs two asynchronous backend
 * calls: one fetches to-do items and hands them to TravelCountdownTodoItemManager to store, the
 * other sends a TravelCountdown. Both read the base URL from a string resource. Both report the
 * outcome through an optional BaseManager.Callback, which may be null. Every service shares the
 * same mHttpClient builder, so settings changed on it carry over to services built later.
 */
package de.brarifen.android.travelcountdown.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.brarifen.android.base.managers.BaseApiManager;
import de.brarifen.android.base.managers.BaseManager;
import de.brarifen.android.travelcountdown.R;
import de.brarifen.android.travelcountdown.api.TravelCountdownTodoItemService;
import de.brarifen.android.travelcountdown.model.TravelCountdown;
import de.brarifen.android.travelcountdown.model.TravelCountdownResponse;
import de.brarifen.android.travelcountdown.model.TravelCountdownTodoItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager extends BaseApiManager {
    public ApiManager(Context context) {
        super(context);
    }

    @Override
    public Object getService(Class serviceClass, String url, boolean forceNewToken, boolean clearCache) {
        // Setting the cache to null changes the shared builder itself, so the cache stays off for
        // services built after this one too, even if they pass false.
        if (clearCache)
            mHttpClient.cache(null);

        Gson gson = new GsonBuilder().create();

        // Each call builds a new client and Retrofit instance, and Retrofit creates the given
        // interface on top of them.
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(mHttpClient.build())
                .build().create(serviceClass);
    }

    /**
     * Always passes forceNewToken as false, so only the cache flag comes from the caller.
     */
    private TravelCountdownTodoItemService getService(Context context, boolean clearCache){
        return (TravelCountdownTodoItemService) getService(TravelCountdownTodoItemService.class, context.getString(R.string.backend_api_url), false, clearCache);
    }

    /**
     * Returns at once; the result comes later through the callback. The item list is written
     * before onSuccess runs.
     */
    public void fetchTravelCountdownTodoItems(final TravelCountdownTodoItemManager manager, Context context, final BaseManager.Callback callback, boolean clearCache){
        getService(context, clearCache).getItems().enqueue(new retrofit2.Callback<List<TravelCountdownTodoItem>>() {
            @Override
            public void onResponse(Call<List<TravelCountdownTodoItem>> call, Response<List<TravelCountdownTodoItem>> response) {
                if (response.isSuccessful()){
                    List<TravelCountdownTodoItem> items = response.body();

                    // Stored before onSuccess so a listener that calls getItems already sees the
                    // new list; SharedPreferences updates its memory copy at once, even though
                    // apply writes to disk later.
                    manager.persistItems(items);

                    if(callback != null)
                        callback.onSuccess();
                } else {
                    // A response that arrives with a non-2xx status, for example 404, ends up
                    // here; only the status code is logged.
                    Log.e("MonaLisaApp", "Failed retrieving travelcountdown items: " + response.code());

                    if(callback != null)
                        callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<List<TravelCountdownTodoItem>> call, Throwable t) {
                // Runs when no usable response arrives, such as a network or conversion error; the
                // callback is told before the error is logged.
                if(callback != null)
                    callback.onFailure();

                Log.e("MonaLisaApp", "Failed retrieving travelcountdown items: ", t);
            }
        });
    }

    public void storeTravelCountdown(Context context, final BaseManager.Callback callback, boolean clearCache, TravelCountdown travelCountdown){
        getService(context, clearCache).storeTravelCountdown(travelCountdown).enqueue(new retrofit2.Callback<TravelCountdownResponse>() {
            @Override
            public void onResponse(Call<TravelCountdownResponse> call, Response<TravelCountdownResponse> response) {
                // Success depends only on the status code; the success and error fields of the
                // body are never read.
                if (response.isSuccessful()){
                    if(callback != null)
                        callback.onSuccess();

                } else {
                    Log.e("MonaLisaApp", "Failed storing travel countdown.");

                    if(callback != null)
                        callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<TravelCountdownResponse> call, Throwable t) {
                if(callback != null)
                    callback.onFailure();

                Log.e("MonaLisaApp", "Failed storing travel countdown", t);
            }
        });
    }
}
