/*
 * Retrofit interface with two GET endpoints, resolved against the service's base URL, that return
 * driver and passenger lists wrapped in a generic CarPoolerResult.
 */
package de.brarifen.android.carpooling.api;

import de.brarifen.android.carpooling.model.CarPoolDriver;
import de.brarifen.android.carpooling.model.CarPoolPassenger;
import de.brarifen.android.carpooling.model.CarPoolerResult;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CarPoolService {

    @GET("samferda-drivers")
    Call<CarPoolerResult<CarPoolDriver>> getDrivers();

    @GET("samferda-passengers")
    Call<CarPoolerResult<CarPoolPassenger>> getPassengers();
}
