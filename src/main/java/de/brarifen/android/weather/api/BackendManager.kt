/*
 * Fetches weather data over HTTP and hands the decoded result to caller callbacks. Each public
 * method builds its own OkHttp client with a 20-second read timeout, then runs the blocking call
 * on the IO dispatcher in a new coroutine that no caller owns, so methods return at once and the
 * request cannot be cancelled. A non-success status, a timeout or malformed JSON becomes an
 * IOException for onFailure, and a decoded body goes to onResponse on the main thread. The two
 * methods differ only in URL and decoded type.
 */
package de.brarifen.android.weather.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import de.brarifen.android.weather.model.ForecastResponseModel
import de.brarifen.android.weather.model.Region
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Paths are appended to both base URLs by string interpolation, so a trailing slash on either base
 * yields a double slash in the request path.
 */
class BackendManager(private val openWeatherMapBaseAPIUrl: String, private val backendBaseURL: String) {

    fun getLocationForecast(lat: Float, lon: Float, onResponse: (ForecastResponseModel) -> Unit, onFailure: (IOException) -> Unit) {
        val client = OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .build()

        // Coordinates use Float.toString, so lat 52.52 becomes lat=52.52; units=metric asks for
        // Celsius values.
        val url = "$openWeatherMapBaseAPIUrl/forecast?appid=YOUR_OPENWEATHERMAP_APP_ID&lat=$lat&lon=$lon&units=metric"
        val request = Request.Builder()
                .url(url)
                .build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // use closes the response and its body even when the status check or decoding
                // throws.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val type = object : TypeToken<ForecastResponseModel>() {}.type

                    val gson = GsonBuilder().create()
                    val mas: ForecastResponseModel = gson.fromJson(response.body.string(), type)

                    // Only the success callback is switched to the main thread; onFailure in the
                    // catch blocks below runs on the IO worker thread.
                    withContext(Dispatchers.Main) {
                        onResponse(mas)
                    }
                }
            } catch (_: SocketTimeoutException) {
                // SocketTimeoutException is a subclass of IOException, so this branch must stay
                // ahead of the generic IOException branch to keep its own message.
                onFailure(IOException("API took too long…"))
            } catch (e: NullPointerException) {
                // Any NullPointerException raised inside the try is reported as a JSON parse
                // failure, whatever its actual source.
                onFailure(IOException("Unable to parse JSON: " + e.message))
            } catch (e: JsonParseException) {
                onFailure(IOException("Unable to parse JSON: " + e.message))
            } catch (e: IOException) {
                // Covers connection errors and the non-success status thrown above, passing the
                // original exception through unchanged.
                onFailure(e)
            }
        }
    }

    fun getRegions(onResponse: (List<Region>) -> Unit, onFailure: (IOException) -> Unit) {
        val client = OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .build()

        val url = "$backendBaseURL/api/regions"
        val request = Request.Builder()
                .url(url)
                .build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    // The anonymous TypeToken subclass keeps List<Region> at runtime; a raw List
                    // class would lose the element type and produce untyped maps.
                    val type = object: TypeToken<List<Region>>() {}.type

                    val gson = Gson()
                    // An empty JSON array decodes to an empty list, which is still delivered
                    // through onResponse.
                    val mas: List<Region> = gson.fromJson(response.body.string(), type)

                    withContext(Dispatchers.Main) {
                        onResponse(mas)
                    }
                }
            } catch (_: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: NullPointerException) {
                onFailure(IOException("Unable to parse JSON: " + e.message))
            } catch (e: JsonParseException) {
                onFailure(IOException("Unable to parse JSON: " + e.message))
            } catch (e: IOException) {
                onFailure(e)
            }
        }
    }
}
