/*
 * Wraps a Retrofit TourService built for the backend URL from string resources, and offers one
 * call each for the tour list, the place list and a single place by ID. Each call is queued with
 * Retrofit's enqueue, so results come back through the given Callback rather than as a return
 * value.
 */
package de.brarifen.android.tours.managers;

import android.content.Context;

import de.brarifen.android.base.managers.BaseApiManager;
import de.brarifen.android.tours.R;
import de.brarifen.android.tours.api.TourService;
import de.brarifen.android.tours.model.Place;
import de.brarifen.android.tours.model.Tour;

import java.util.List;

import retrofit2.Callback;

public class ApiManager extends BaseApiManager
{
    ApiManager(Context context)
    {
        super(context);
    }

    private TourService getService(Context c)
    {
        // A fresh service is asked for on every fetch, with the URL read from the given context's
        // resources each time.
        return getService(TourService.class, c.getString(R.string.backend_api_url), false, true);
    }

    public void fetchTours(Context c, Callback<List<Tour>> callback)
    {
        getService(c).getTours().enqueue(callback);
    }

    public void fetchPlaces(Context c, Callback<List<Place>> callback)
    {
        getService(c).getPlaces().enqueue(callback);
    }

    /**
     * The callback comes before the ID here, unlike the usual order; a null id reaches getPlace
     * unchanged.
     */
    public void fetchPlace(Context c, Callback<Place> callback, Long id)
    {
        getService(c).getPlace(id).enqueue(callback);
    }
}
