/*
 * Sends the carpooling driver and passenger list requests. Each request is enqueued asynchronously
 * with the caller's Retrofit callback, which receives a CarPoolerResult of the matching entry
 * type.
 */
package de.brarifen.android.carpooling.managers;

import android.content.Context;

import de.brarifen.android.base.managers.BaseApiManager;
import de.brarifen.android.carpooling.R;
import de.brarifen.android.carpooling.api.CarPoolService;
import de.brarifen.android.carpooling.model.CarPoolDriver;
import de.brarifen.android.carpooling.model.CarPoolPassenger;
import de.brarifen.android.carpooling.model.CarPoolerResult;

import retrofit2.Callback;

public class ApiManager extends BaseApiManager {

    /**
     * Read once from a string resource in the constructor and reused by every request.
     */
    private final String mBaseUrl;

    public ApiManager(Context context) {
        super(context);
        mBaseUrl = context.getString(R.string.carpooling_api_url);
    }

    /**
     * Gets the CarPoolService from the inherited getService with mBaseUrl, once for each fetch.
     */
    private CarPoolService getCarPoolService() {
        return (CarPoolService)this.getService(CarPoolService.class, mBaseUrl, false, true);
    }

    public void fetchCarPoolDrivers(Callback<CarPoolerResult<CarPoolDriver>> callback) {
        getCarPoolService().getDrivers().enqueue(callback);
    }

    public void fetchCarPoolPassengers(Callback<CarPoolerResult<CarPoolPassenger>> callback) {
        getCarPoolService().getPassengers().enqueue(callback);
    }

}
