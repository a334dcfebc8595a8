/*
 * Fetches a rate table over HTTP and turns it into exchange rates that are stored through
 * CurrencyDataManager. The public entry hands a wrapped listener to the private worker, which
 * enqueues the Retrofit call. In the callback the worker converts each code in a fixed list
 * against the requested base and stores the result. Errors are logged and reported to the app's
 * event tracker, which needs the given context to be a BaseApp.
 */
package de.brarifen.android.currencycalculator.managers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.managers.BaseApiManager;
import de.brarifen.android.currencycalculator.R;
import de.brarifen.android.currencycalculator.api.CurrencyService;
import de.brarifen.android.currencycalculator.model.FixerCurrencyResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiManager extends BaseApiManager {


    /**
     * Notified after a successful response, even if storing stopped early, or after a transport
     * failure, but not after an HTTP error status.
     */
    public interface Listener {
        void onFinish();
    }


    public ApiManager(Context context) {
        super(context);
    }

    private CurrencyService getFixerCurrencyService(Context context) {
        return (CurrencyService) getService(CurrencyService.class, context.getString(R.string.fixer_currency_url), false, true);
    }

    /**
     * Wraps the listener in a lambda, so the worker always receives a non-null listener.
     */
    public void fetchCurrencyReport(CurrencyDataManager dataManager, Context context, String baseCurrency, ApiManager.Listener listener) {
        fetchFixerCurrencyReport(dataManager, context, () -> listener.onFinish(), baseCurrency);
    }

    private void fetchFixerCurrencyReport(CurrencyDataManager dataManager, Context context, @Nullable ApiManager.Listener listener, String baseCurrency) {
        String[] desiredCurrencies = {"USD", "CAD", "CHF", "GBP", "ISK", "CNY"}; // Desired currencies based on baseCurrency exchange rate are calculated and stored
        Call<FixerCurrencyResponse> fixerCurrencyResponseCall = getFixerCurrencyService(context).getCurrencies();
        fixerCurrencyResponseCall.enqueue(
                new Callback<FixerCurrencyResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<FixerCurrencyResponse> call, Response<FixerCurrencyResponse> response) {
                        if (response.isSuccessful()) {
                            FixerCurrencyResponse fixerCurrencyResponse = response.body();

                            try {
                                for (String desiredCurrency : desiredCurrencies) { //Run through the desired currencies and calculate and store the exchange rate
                                    if (desiredCurrency.equalsIgnoreCase(baseCurrency)) { // if base and desired currency are the same store the EUR exchange rate instead
                                        // When the code equals the base, only the EUR key is
                                        // written, as 1 / rates[base]; for example, a base rate of
                                        // 4 stores 0.25.
                                        dataManager.storeExchangeRate("EUR", 1 / fixerCurrencyResponse.getRates().get(desiredCurrency));
                                    } else {
                                        // Take the base currency and calculate its amount in the desired currency
                                        float desiredCurrencyAmount = (1 * fixerCurrencyResponse.getRates().get(baseCurrency) / fixerCurrencyResponse.getRates().get(desiredCurrency));
                                        // The stored value works out to rates[desired] /
                                        // rates[base]: with a base rate of 2 and a desired rate of
                                        // 4 the amount is 0.5, so 2 is stored. A zero rate gives
                                        // Infinity in float math, not an exception.
                                        dataManager.storeExchangeRate(desiredCurrency, 1 / desiredCurrencyAmount);
                                    }
                                    Log.d("MonaLisaApp", "ApiManager::fetchFixerCurrencyReport: Stored" +
                                              " currency " + desiredCurrency);
                                }
                            } catch (NullPointerException e){
                                // Reached when the body, its rate map or a looked-up rate is null;
                                // codes stored before that point stay stored.
                                Log.e("MonaLisaApp", "ApiManager::fetchFixerCurrencyReport: ", e);
                                ((BaseApp) context).gaTrackEvent("Error", "ApiManager::fetchFixerCurrencyReport", "Response failure: "+e.getMessage());
                            }

                            // Runs whether or not the loop finished, so the listener hears of
                            // completion even after a partial store.
                            if(listener != null)
                                listener.onFinish();

                        } else {
                            // API responded but with failure
                            Log.e("MonaLisaApp", "ApiManager::fetchFixerCurrencyReport: " +
                                      " Response was empty with code: " + response.code() + " and message: " + response.message());
                            ((BaseApp) context).gaTrackEvent("Error", "ApiManager::fetchFixerCurrencyReport", "Response was empty with code: " + response.code() + " and message: " + response.message());

                        }}
                    @Override
                    public void onFailure(@NonNull Call<FixerCurrencyResponse> call, Throwable t) {
                        // API completely failed e.g. no internetconnection
                        Log.e("MonaLisaApp", "ApiManager::fetchFixerCurrencyReport: " +
                                  " Response failure: " + t.getMessage(), t);
                        ((BaseApp) context).gaTrackEvent("Error", "ApiManager::fetchFixerCurrencyReport", "Response failure: "+t.getMessage());
                        // A transport failure also ends the fetch, so the listener is told here.
                        if(listener != null)
                           listener.onFinish();
                    }
                });
    }
}
