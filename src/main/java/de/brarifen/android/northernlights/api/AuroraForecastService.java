/*
 * Retrofit endpoint: GET aurora_forecast/ returns forecast integers keyed by string.
 */
package de.brarifen.android.northernlights.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AuroraForecastService {
@GET("aurora_forecast/")
Call<Map<String, Integer>> getForecasts();
}
