/*
 * Fetches a user's ad for today from a backend, reports to the backend when an ad was displayed,
 * and keeps a local set of ad ids the user has seen in a private preferences file. Both network
 * methods make blocking OkHttp calls inside a new IO coroutine and parse the JSON body with Gson.
 * Results are delivered on the main thread, while failures reach onFailure on the IO thread, with
 * Gson parse errors wrapped in IOException.
 */
package de.brarifen.android.base.managers

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import de.brarifen.android.base.model.Ad
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class AdManager(
    private val backendBaseURL: String,
    private val context: Context
) {
    private var mSharedPreferencesAds: SharedPreferences = context.getSharedPreferences(
        context.packageName + ".ADS", Context.MODE_PRIVATE
    )

    /**
     * Only the instance that first writes the ADS_FIRST_RUN marker sees true; every later instance
     * finds the key and keeps false.
     */
    private var firstRun = false

    init {
        if (!mSharedPreferencesAds.contains("ADS_FIRST_RUN")) {
            firstRun = true
            mSharedPreferencesAds.edit().putBoolean("ADS_FIRST_RUN", true).apply()
        }
    }

    /**
     * While firstRun is true, the method returns before any request and calls neither callback, so
     * callers get no signal at all.
     */
    fun checkForActiveAd(userId: String, onResponse: (Ad?) -> Unit, onFailure: (IOException) -> Unit) {
        // Check if it's the first time the user runs the app
        if(firstRun) return
        val client = OkHttpClient()
        val request = Request.Builder()
            .url("$backendBaseURL/api/ads/today/$userId")
            .get()
            .build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")
                    val gson = Gson()
                    val type = object : TypeToken<Ad>() {}.type
                    // Gson returns null for an empty body, and that null is passed on to
                    // onResponse as the ad.
                    val ad: Ad? = gson.fromJson(response.body!!.string(), type)
                    withContext(Dispatchers.Main) {
                        onResponse(ad)
                    }
                }
            } catch (e: IOException) {
                onFailure(e)
            } catch (e: JsonParseException) {
                onFailure(IOException(e))
            }
        }
    }

    fun markAdAsDisplayed(userId: String, adId: Int, onResponse: (Map<String, String>) -> Unit, onFailure: (IOException) -> Unit) {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url("$backendBaseURL/api/ads/displayed/$userId/$adId")
            .get()
            .build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")
                    val gson = Gson()
                    val type = object : TypeToken<Map<String, String>>() {}.type
                    // Unlike checkForActiveAd, a null parse result here becomes an IOException
                    // that goes to onFailure.
                    val res: Map<String, String> = gson.fromJson<Map<String, String>?>(response.body!!.string(), type)
                        ?: throw IOException("Empty response body")
                    withContext(Dispatchers.Main) {
                        onResponse(res)
                    }
                }
            } catch (e: IOException) {
                onFailure(e)
            } catch (e: JsonParseException) {
                onFailure(IOException(e))
            }
        }
    }

    fun userSawAd(adId: Int) {
        // Copying into a new HashSet avoids changing the set that getStringSet returns, which must
        // not be modified in place.
        val displayedAds = HashSet(mSharedPreferencesAds.getStringSet("displayed_ads", mutableSetOf()))
        displayedAds.add(adId.toString())
        mSharedPreferencesAds.edit().putStringSet("displayed_ads", displayedAds).apply()
    }

    fun wasAdDisplayedBefore(adId: Int): Boolean {
        // Ids are compared as decimal strings, so 42 matches only if userSawAd stored "42"; with
        // no stored set, every id counts as unseen.
        val displayedAds = mSharedPreferencesAds.getStringSet("displayed_ads", mutableSetOf())!!
        return displayedAds.contains(adId.toString())
    }

}
