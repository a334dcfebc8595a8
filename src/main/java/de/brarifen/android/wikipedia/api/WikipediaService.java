/*
 * Declares the Retrofit interface for the Wikipedia api.php endpoint, which finds articles near a
 * coordinate. The caller supplies the action, list type, coordinates, search radius, result limit
 * and response format.
 */
package de.brarifen.android.wikipedia.api;

import de.brarifen.android.wikipedia.model.WikipediaResponseModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WikipediaService {

    /**
     * The relative path "api.php" resolves against the Retrofit base URL. Each argument becomes
     * the query parameter named in its annotation, so all values, the radius and limit too, are
     * sent as plain strings.
     */
    @GET("api.php")
    Call<WikipediaResponseModel> getWikiArticles(@Query("action") String action,
                                                 @Query("list") String list,
                                                 @Query("gscoord")String coords,
                                                 @Query("gsradius") String range,
                                                 @Query("gslimit") String num,
                                                 @Query("format") String format);
}
