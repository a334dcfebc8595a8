/*
 * Retrofit interface declaring two OSM place queries, each returning a deferred Call of
 * OsmResponse.
 */
package de.brarifen.android.osm.api;

import de.brarifen.android.osm.api.model.OsmResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OSMService {

  @GET("api/interpreter")
  Call<OsmResponse> getOsmPlaces(@Query("data") String query);

  /**
   * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
   * the base URL.
   */
  @GET("/api/osm/{nodeCategory}/{nodeType}/{startLat}/{startLon}/{stopLat}/{stopLon}")
  Call<OsmResponse> getOsmPlacesFromBackend(@Path("nodeCategory") String nodeCategory, @Path("nodeType") String nodeType, @Path("startLat") Double startLat, @Path("startLon") Double startLon, @Path("stopLat") Double stopLat, @Path("stopLon") Double stopLon);
}
