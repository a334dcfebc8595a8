/*
 * Fetches the full list from the backend's aerslabelgirs endpoint on an IO coroutine and parses
 * the JSON array with Gson. The parsed list goes to onResponse on the main thread. Failures reach
 * onFailure on the IO thread, always as an IOException: HTTP errors, timeouts, a null parse result
 * and Gson parse errors.
 */
package de.brarifen.android.aerslabelgir.managers

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import de.brarifen.android.aerslabelgir.model.Aerslabelgir
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class BackendManager (private val backendBaseURL: String) {

    fun getAerslabelgirs(onResponse: (List<Aerslabelgir>) -> Unit, onFailure: (IOException) -> Unit) {
        // A new client is built on every call, so connection pools are not shared between calls.
        val client = OkHttpClient.Builder()
            .build()
        val url = "$backendBaseURL/api/aerslabelgirs"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        // The scope is created per call and not returned, so callers have no handle to cancel the
        // request.
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            try {
                // execute blocks, which is why it runs on Dispatchers.IO; use closes the response
                // on every path.
                client.newCall(request).execute()
                    .use { response ->
                        if (!response.isSuccessful) throw IOException("Unexpected code $response")
                        val gson = Gson()

                        val listType = object : TypeToken<List<Aerslabelgir?>?>() {}.type
                        // The token allows null elements and a null list, but the result is
                        // assigned to a non-null list type; a body of "null" is reported as a failure.
                        val wrestlers: List<Aerslabelgir> = gson.fromJson<List<Aerslabelgir>?>(response.body.string(), listType)
                            ?: throw IOException("Empty response body")

                        withContext(Dispatchers.Main) {
                            onResponse(wrestlers)
                        }
                    }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: IOException) {
                onFailure(e)
            } catch (e: JsonParseException) {
                // JsonParseException is unchecked and not an IOException, so it is wrapped to keep
                // onFailure's single parameter type.
                onFailure(IOException("Malformed response", e))
            }
        }
    }

}
