/*
 * Queues OpenWeatherMap forecast requests through a Retrofit WeatherService, either by latitude
 * and longitude or by city name, always in metric units. Each call builds the service anew, and
 * results reach the caller only through the Retrofit callback passed to enqueue.
 */
package de.brarifen.android.weather.managers;

import android.content.Context;

import de.brarifen.android.base.managers.BaseApiManager;
import de.brarifen.android.weather.R;
import de.brarifen.android.weather.api.WeatherService;
import de.brarifen.android.weather.model.ForecastResponseModel;

import retrofit2.Callback;

public class ApiManager extends BaseApiManager {

    public ApiManager(Context context) {
        super(context);
    }

    private WeatherService getWeatherService(Context context) {
        // The base URL comes from a string resource, so changing the endpoint needs no code change
        // here.
        return (WeatherService) getService(WeatherService.class, context.getString(R.string.open_weather_map_api_url), false, true);
    }

    public void fetchWeatherForecast(Context context, String lat, String lon, Callback<ForecastResponseModel> callback) {
        getWeatherService(context).getLocationForecast("YOUR_OPEN_WEATHER_MAP_API_KEY", lat, lon, "metric").enqueue(callback);
    }

    public void fetchWeatherForecast(Context context, String city, Callback<ForecastResponseModel> callback) {
        getWeatherService(context).getCityForcast("YOUR_OPEN_WEATHER_MAP_API_KEY", city, "metric").enqueue(callback);
    }
}
