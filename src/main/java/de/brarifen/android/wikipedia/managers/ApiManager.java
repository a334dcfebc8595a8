/*
 * Queries a Wikipedia geosearch endpoint for articles near a point, in the language given by a
 * locale. The constructor stores the locale, and each fetch builds the service for the base URL
 * formatted with it. The call is then enqueued asynchronously, so results reach only the caller's
 * Retrofit callback. The LatLng overload turns the point into the pipe-separated coordinate text
 * and delegates to the string overload.
 */
package de.brarifen.android.wikipedia.managers;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import de.brarifen.android.base.managers.BaseApiManager;
import de.brarifen.android.wikipedia.R;
import de.brarifen.android.wikipedia.api.WikipediaService;
import de.brarifen.android.wikipedia.model.WikipediaResponseModel;

import retrofit2.Call;
import retrofit2.Callback;

public class ApiManager extends BaseApiManager {

    /**
     * Fills the URL template on every service lookup, so it fixes the language for this instance's
     * lifetime.
     */
    private String mLocale;

    public ApiManager(Context context, String locale) {
        super(context);
        this.mLocale = locale;
    }

    private WikipediaService getWikipediaService(Context context) {
        return (WikipediaService) this.getService(WikipediaService.class, context.getString(R.string.wikipedia_api_url, mLocale), false, true);
    }

    public void fetchNearbyWikiArticles(Context context, LatLng coords, String radius, String limit, Callback<WikipediaResponseModel> callback) {
        String lat = String.valueOf(coords.latitude);
        String lng = String.valueOf(coords.longitude);
        // Example: latitude 52.5, longitude 13.4 becomes "52.5|13.4".
        fetchNearbyWikiArticles(context, lat + "|" + lng, radius, limit, callback);
    }

    public void fetchNearbyWikiArticles(Context context, String coords, String radius, String limit, Callback callback) {
        WikipediaService service = getWikipediaService(context);
        // Only coordinates, radius and limit vary between calls; the action, list type and
        // response format are fixed.
        Call call = service.getWikiArticles("query", "geosearch", coords, radius, limit, "json");
        call.enqueue(callback);
    }
}
