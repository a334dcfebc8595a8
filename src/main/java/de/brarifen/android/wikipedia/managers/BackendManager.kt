/*
 * Fetches Wikipedia articles near a map coordinate using the MediaWiki geosearch query.
 * getWikipediaArticles builds the request URL and runs a blocking OkHttp call inside a coroutine
 * on the IO dispatcher. It parses the JSON body with Gson into WikipediaResponseModel and reports
 * the outcome through one of two callbacks. Success is delivered on the main dispatcher, while
 * caught failures call onFailure directly from the IO coroutine.
 */
package de.brarifen.android.wikipedia.managers

import com.google.android.gms.maps.model.LatLng
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import de.brarifen.android.wikipedia.model.WikipediaResponseModel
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
 * @param apiUrl the address of Wikipedia's API folder, with %s for the language (setting
 * `wikipedia_api_url`)
 */
class BackendManager(private val apiUrl: String) {
    fun getWikipediaArticles(
        location: LatLng,
        locale: String = "en",
        radius: Int = 10000,
        limit: Int = 50,
        onResponse: (WikipediaResponseModel) -> Unit,
        onFailure: (IOException) -> Unit
    ) {
        // The locale fills apiUrl's %s, and api.php is appended with no separator, so apiUrl must
        // end with a slash; %7C is the encoded bar between latitude and longitude in gscoord.
        val url =
            "${String.format(apiUrl, locale)}api.php?action=query&list=geosearch&gscoord=${location.latitude}%7C${location.longitude}&gsradius=$radius&gslimit=$limit&format=json"
        // Each call builds a new client; a read that stalls longer than 10 seconds raises
        // SocketTimeoutException, which is reported below as a timeout message.
        val client = OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build()

        val request = Request.Builder().url(url).get().build()
        // The method returns immediately, and the request and callbacks happen later.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A non-2xx status is turned into an IOException, which the last catch
                        // hands to onFailure.
                        throw IOException("Unexpected code $response")
                    }

                    // Parse the JSON body into the response model
                    val listType =
                        object : TypeToken<WikipediaResponseModel?>() {}.type
                    val gson = GsonBuilder().create()
                    val json: WikipediaResponseModel = gson.fromJson(response.body.string(), listType)
                        ?: throw IOException("Empty response body")

                    withContext(Dispatchers.Main) {
                        onResponse(json)
                    }
                }
            } catch (e: SocketTimeoutException) {
                // SocketTimeoutException is a subclass of IOException, so this handler must come
                // before the general one.
                onFailure(IOException("API took too long…"))
            } catch (e: JsonParseException) {
                onFailure(IOException("Unable to parse JSON: ${e.message}"))
            } catch (e: IOException) {
                onFailure(e)
            }
        }
    }
}
