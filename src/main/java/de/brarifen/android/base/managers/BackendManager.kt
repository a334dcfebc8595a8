package de.brarifen.android.base.managers

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import de.brarifen.android.base.model.Device
import java.io.IOException
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * This class manages communication with the backend.
 */
class BackendManager(private val backendBaseURL: String) {

    /**
     * This client waits up to 60 seconds for a response read; the suggestion and item calls build
     * their own clients with OkHttp's default timeouts.
     */
    private val httpClient = OkHttpClient.Builder()
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Sends a `POST` request to the backend, registering the given device.
     * The server's response is parsed as a [Device].
     *
     * @param device the relevant user device
     * @param onResponse the code that will run on result
     * @param onFailure the code that will run on error
     */
    fun registerDevice(
        device: Device,
        onResponse: (Device) -> Unit,
        onFailure: (IOException) -> Unit
    ) {
        val jsonDevice = Gson().toJson(device)
        // The media type already sets Content-Type with charset utf-8, so OkHttp's own header from
        // the body is what the server sees alongside the explicit one.
        val requestBody = jsonDevice.toRequestBody("application/json; charset=utf-8".toMediaType())
        val url = "$backendBaseURL/api/devices"
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/json")
            .build()

        // Each call starts an unscoped coroutine that is never cancelled, so callbacks may fire
        // after the caller is gone.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // execute() blocks, which is why it runs on Dispatchers.IO; use {} closes the
                // response even when the status check throws.
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")
                    // TypeToken is used for symmetry with the generic calls; for a plain class
                    // Device::class.java would give the same type.
                    val responseType = object : TypeToken<Device>() {}.type
                    // response.body?.string() can be null, and Gson returns null for null or empty
                    // input, so onResponse may receive null despite the non-null Device type.
                    val restoredDevice = Gson().fromJson<Device>(
                        response.body?.string(),
                        responseType
                    )
                    withContext(Dispatchers.Main) { onResponse(restoredDevice) }
                }
            } catch (err: JsonParseException) {
                onFailure(IOException(err))
            } catch (timeout: SocketTimeoutException) {
                // Unlike onResponse, onFailure runs on the IO thread, not Main; callers that touch
                // UI must switch threads themselves.
                onFailure(IOException("API took too long…"))
            } catch (err: IOException) {
                onFailure(err)
            }
        }
    }


    /**
     * Sends a `GET` request to the backend, looking for items at the given coordinates.
     * The server's response can be parsed with [T].
     *
     * @param lat latitude
     * @param lon longitude
     * @param responseType the expected type of the API's response
     * @param onResponse the code that will run on result
     * @param onFailure the code that will run on error
     */
    fun <T> getSuggestions(
        lat: Float,
        lon: Float,
        responseType: Type,
        onResponse: (T) -> Unit,
        onFailure: (IOException) -> Unit
    ) {
        val client = OkHttpClient.Builder().build()
        // Float interpolation uses Kotlin's toString, e.g. 52.5 and 13.4 give
        // ".../coordinates/52.5,13.4"; very small values would appear in exponent form.
        val url = "$backendBaseURL/api/suggestions/coordinates/${lat},${lon}"
        val request = Request.Builder().url(url).get().build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")
                    // Type T is unchecked: Gson builds whatever responseType describes, so a
                    // mismatch with T surfaces only as a ClassCastException inside onResponse.
                    val suggestions =
                        Gson().fromJson<T>(
                            response.body?.string(), responseType
                        )
                    withContext(Dispatchers.Main) { onResponse(suggestions) }
                }
            } catch (err: JsonParseException) {
                onFailure(IOException(err))
            } catch (timeout: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (err: IOException) {
                onFailure(err)
            }
        }
    }

    /**
     * Sends a `GET` request to the backend, fetching all items.
     * The server's response can be parsed with [T].
     *
     * @param responseType the expected type of the API's response
     * @param onResponse the code that will run on result
     * @param onFailure the code that will run on error
     */
    fun <T> getItems(
        responseType: Type,
        onResponse: (T) -> Unit,
        onFailure: (IOException) -> Unit
    ) {
        val client = OkHttpClient.Builder().build()
        val url = "$backendBaseURL/api/items"
        val request = Request.Builder().url(url).get().build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")
                    val items =
                        Gson().fromJson<T>(
                            response.body?.string(), responseType
                        )
                    withContext(Dispatchers.Main) { onResponse(items) }
                }
            } catch (err: JsonParseException) {
                onFailure(IOException(err))
            } catch (timeout: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (err: IOException) {
                onFailure(err)
            }
        }
    }
}
