/*
 * Builds the backend OSM service from the inherited service factory and runs place requests
 * against it.
 */
package de.brarifen.android.osm.managers;

import android.content.Context;

import de.brarifen.android.base.managers.BaseApiManager;
import de.brarifen.android.osm.R;
import de.brarifen.android.osm.api.OSMService;
import de.brarifen.android.osm.api.model.OsmResponse;

import retrofit2.Callback;

public class ApiManager extends BaseApiManager {

  public ApiManager(Context appContext) {
    super(appContext);
  }

  private OSMService getOsmServiceBackend(Context context) {
    // The base URL is read from a string resource each time a fetch calls this.
    return (OSMService) getService(OSMService.class, context.getString(R.string.backend_base_url), false, true);
  }

  public void fetchOsmPlacesFromBackend(Context context, Callback<OsmResponse> callback, String nodeCategory, String nodeType, Double startLat, Double startLon, Double stopLat, Double stopLon) {
    // enqueue runs the call asynchronously and reports the result only through the callback, so
    // this returns before any data arrives.
    getOsmServiceBackend(context).getOsmPlacesFromBackend(nodeCategory, nodeType, startLat, startLon, stopLat, stopLon).enqueue(callback);
  }
}
