/*
 * Retrofit declaration of one GET request to the relative path currencies, whose body is read as
 * FixerCurrencyResponse.
 */
package de.brarifen.android.currencycalculator.api;

import de.brarifen.android.currencycalculator.model.FixerCurrencyResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CurrencyService {

    @GET("currencies")
    Call<FixerCurrencyResponse> getCurrencies(

    );
}
