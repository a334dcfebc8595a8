/*
 * Retrofit declaration of one GET request to gasstations/, whose body is read as a list of
 * GasStation.
 */
package de.brarifen.android.gasvaktin.api;

import de.brarifen.android.gasvaktin.model.GasStation;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GasStationService {

    @GET("gasstations/")
    Call<List<GasStation>> getGasstations(

    );
}
