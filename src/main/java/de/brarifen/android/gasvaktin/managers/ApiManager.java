/*
 * Fetches the gas station list from the backend through Retrofit. The base URL is read from
 * resources through the caller's context on every request, and the caller's callback receives the
 * list.
 */
package de.brarifen.android.gasvaktin.managers;

import android.content.Context;

import de.brarifen.android.base.managers.BaseApiManager;
import de.brarifen.android.gasvaktin.R;
import de.brarifen.android.gasvaktin.api.GasStationService;
import de.brarifen.android.gasvaktin.model.GasStation;

import java.util.List;

import retrofit2.Callback;

public class ApiManager extends BaseApiManager {

    public ApiManager(Context context) {
        super(context);
    }

    /**
     * Private overload of the inherited getService that takes only the context used to resolve the
     * URL.
     */
    private GasStationService getService(Context context) {
        return (GasStationService) getService(GasStationService.class, context.getString(R.string.backend_api_url), false, true);
    }

    public void fetchGasStations(Context context, Callback<List<GasStation>> callback) {
        getService(context).getGasstations().enqueue(callback);
    }

}
