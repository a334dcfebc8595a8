/*
 * Builds a Retrofit client whose Gson converter parses Map<String, Integer> bodies with
 * AuroraForecastDeserializer, and uses it to fetch forecasts asynchronously. fetchAuroraForecasts
 * reads the base URL from a string resource and enqueues the call. On a successful HTTP status it
 * hands the body to NorthernLightsManager.persistAuroraForecasts before notifying the callback. An
 * error status, a network error or a conversion error only notifies onFailure and logs, so nothing
 * is stored then. mHttpClient is inherited from BaseApiManager and built anew on each getService
 * call.
 */
package de.brarifen.android.northernlights.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.brarifen.android.base.managers.BaseApiManager;
import de.brarifen.android.base.managers.BaseManager;
import de.brarifen.android.northernlights.R;
import de.brarifen.android.northernlights.api.AuroraForecastService;
import de.brarifen.android.northernlights.api.deserializers.AuroraForecastDeserializer;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager extends BaseApiManager {

    public ApiManager(Context context) {
        super(context);
    }

    @Override
    public Object getService(Class serviceClass, String backendApiUrl, boolean useSnap, boolean debug) {
        if (debug) {
            // In debug mode the inherited client's cache is set to null before the client is
            // built.
            mHttpClient.cache(null);
        }
        // The adapter is registered for the exact generic type Map<String, Integer>, which matches
        // getForecasts' return type, so the converter uses it for that response.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(new TypeToken<Map<String, Integer>>() {}.getType(), new AuroraForecastDeserializer())
                .create();
        Retrofit restAdapter = new retrofit2.Retrofit.Builder()
                .baseUrl(backendApiUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(mHttpClient.build())
                .build();

        return restAdapter.create(serviceClass);
    }

    private AuroraForecastService getAuroraForecasts(Context context, boolean debug) {
        return (AuroraForecastService) getService(AuroraForecastService.class, context.getString(R.string.backend_api_url), false, debug);
    }

    public void fetchAuroraForecasts(final NorthernLightsManager northernLightsManager, Context context, final BaseManager.Callback callback, boolean debug) {
        getAuroraForecasts(context, debug).getForecasts().enqueue(new Callback<Map<String, Integer>>() {
            @Override
            public void onResponse(Call<Map<String, Integer>> call, Response<Map<String, Integer>> response) {
                // True only for 2xx statuses; other statuses reach the else branch even though the
                // request completed.
                if (response.isSuccessful()) {

                    Map<String, Integer> forecasts = response.body();
                    northernLightsManager.persistAuroraForecasts(forecasts);
                    // Callers may pass a null callback; every branch checks it before use.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    Log.e("MonaLisaApp", "Failed retrieving & persisting forecasts.");
                }
            }

            @Override
            public void onFailure(Call<Map<String, Integer>> call, Throwable t) {
                // Reached for network errors and for exceptions thrown while converting the body,
                // including the rethrow in the deserializer.
                if (callback != null) {
                    callback.onFailure();
                }
                Log.e("MonaLisaApp", "Failed retrieving forecasts.", t);
            }
        });
    }
}
