/*
 * Keeps exchange rates in a private SharedPreferences file named after the app package, one float
 * for each currency code under the CURRENCY_ prefix.
 */
package de.brarifen.android.currencycalculator.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class CurrencyDataManager {
    private static final String CURRENCY_PREFIX = "CURRENCY_";

    private SharedPreferences mSharedPreferencesData;


    public CurrencyDataManager(Context context) {
        this.mSharedPreferencesData = context.getSharedPreferences(context.getPackageName()+".CURRENCY", Context.MODE_PRIVATE);
    }

    /**
     * Writes the rate and then the current time under LastCurrencyUpdate in two separate
     * asynchronous edits; a null rate throws when it is unboxed.
     */
    public void storeExchangeRate(String currency, Float rate) {
        mSharedPreferencesData.edit().putFloat(CURRENCY_PREFIX + currency, rate).apply();
        mSharedPreferencesData.edit().putLong("LastCurrencyUpdate", new Date().getTime()).apply();
    }

    public float getExchangeRate(String currency) {
        // Gives 0.0f for a code that was never stored.
        return mSharedPreferencesData.getFloat(CURRENCY_PREFIX + currency, 0.0f);
    }
}
