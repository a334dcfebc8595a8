/*
 * Fetches the gas station list from the backend over HTTP and parses the JSON array into
 * GasStation objects with Gson. getGasstations sends a GET to the base URL plus "/api/gasstations"
 * and runs the blocking call in a coroutine on Dispatchers.IO. The parsed list reaches onResponse
 * on the main thread. Bad status codes, null parse results, malformed JSON and timeouts reach
 * onFailure as IOException on the IO thread.
 */
package de.brarifen.android.gasvaktin.managers

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import de.brarifen.android.gasvaktin.model.GasStation
import java.io.IOException
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class BackendManager(private val backendBaseURL: String) {


    fun getGasstations(onResponse: (List<GasStation>) -> Unit, onFailure: (IOException) -> Unit) {
        val client = OkHttpClient.Builder().build()
        val url = "$backendBaseURL/api/gasstations"

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = client.newCall(request).execute()
                response.use {
                    // A non-2xx status becomes an IOException, so the outer catch passes it to
                    // onFailure.
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")
                    val gson = Gson()
                    // The anonymous TypeToken subclass keeps the generic element type that erasure
                    // would drop, so Gson builds GasStation elements.
                    val listType: Type = object : TypeToken<List<GasStation>>() {}.type
                    val gasstations: List<GasStation> = try {
                        // Gson returns null for an empty body, which the elvis check turns into an
                        // IOException.
                        gson.fromJson<List<GasStation>>(response.body.string(), listType)
                            ?: throw IOException("Empty response body")
                    } catch (e: JsonParseException) {
                        throw IOException("Malformed response", e)
                    }
                    withContext(Dispatchers.Main) {
                        onResponse.invoke(gasstations)
                    }
                }
            } catch (e: SocketTimeoutException) {
                onFailure.invoke(IOException("API took too long…"))
            } catch (e: IOException) {
                onFailure.invoke(e)
            }
        }
    }

}
