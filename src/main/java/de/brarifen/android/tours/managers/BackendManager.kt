/*
 * Fetches the place and tour lists by HTTP GET and parses the JSON arrays with Gson. getPlaces and
 * getTours only choose a path and a TypeToken and leave the request, the coroutine and the error
 * mapping to getList.
 */
package de.brarifen.android.tours.managers

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import de.brarifen.android.tours.model.Place
import de.brarifen.android.tours.model.Tour
import java.io.IOException
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Each path is appended to backendBaseURL unchanged.
 */
class BackendManager(private val backendBaseURL: String) {

    fun getPlaces(result: (List<Place>) -> Unit, error: (IOException) -> Unit) =
        getList("/api/places", object : TypeToken<List<Place>>() {}.type, result, error)

    fun getTours(result: (List<Tour>) -> Unit, error: (IOException) -> Unit) =
        getList("/api/tours", object : TypeToken<List<Tour>>() {}.type, result, error)

    /**
     * GETs the JSON list at [path]; result is called on Main, error on the IO thread.
     */
    private fun <T> getList(path: String, listType: Type, result: (List<T>) -> Unit, error: (IOException) -> Unit) {
        // A new client with OkHttp's default timeouts is built for every call, so nothing is
        // shared between requests.
        val client = OkHttpClient.Builder().build()
        val request = Request.Builder()
            .url("$backendBaseURL$path")
            .get()
            .build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")
                    // The TypeToken's type decides which element class Gson builds; a body that is
                    // not a matching JSON array throws JsonParseException, which is caught below.
                    val list: List<T> = Gson().fromJson(response.body.string(), listType)
                    withContext(Dispatchers.Main) {
                        result(list)
                    }
                }
            } catch (e: SocketTimeoutException) {
                // This catch comes before the IOException one because SocketTimeoutException is a
                // subclass of it; the timeout becomes an IOException with a short message.
                error(IOException("API took too long…"))
            } catch (e: IOException) {
                error(e)
            } catch (e: JsonParseException) {
                error(IOException(e))
            }
        }
    }
}
