/*
 * Wraps an HTTP backend for aurora forecasts and sightings. Each public method builds an OkHttp
 * request on backendBaseURL, runs it on a new IO-dispatcher coroutine, decodes the JSON reply with
 * Gson and reports through callbacks. All methods share one OkHttpClient. Results reach onResponse
 * on the Main dispatcher. Every caught failure (timeout, non-2xx status, other I/O error, JSON
 * parse error) becomes an IOException passed to onFailure on the IO thread.
 */
package de.brarifen.android.aurora.managers

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

import de.brarifen.android.aurora.model.AuroraSighting
import de.brarifen.android.aurora.model.Forecast
import de.brarifen.android.aurora.model.ForecastResponse
import de.brarifen.android.base.model.Device

import java.io.IOException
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
 * backendBaseURL is put in front of each path exactly as given, with no separator added. A base
 * that ends in a slash therefore gives a double slash before "api".
 */
class BackendManager(private val backendBaseURL: String) {
    /**
     * Every request goes through this client. If a read stalls for more than 10 seconds it throws
     * SocketTimeoutException, which each method reports as "API took too long…".
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    fun postSighting(
        sighting: AuroraSighting,
        onResponse: (String) -> Unit,
        onFailure: (IOException) -> Unit
    ) {
        // This one Gson instance serializes the sighting here and is used again inside the
        // coroutine to parse the reply.
        val gson = Gson()
        val sightingJson = gson.toJson(sighting)
        val body = sightingJson.toRequestBody("application/json; charset=utf-8".toMediaType())

        val request = Request.Builder()
            .url("$backendBaseURL/api/aurora/sightings")
            .post(body)
            .addHeader("Content-Type", "application/json")
            .build()

        // execute() blocks, so the call runs on the IO dispatcher and postSighting returns before
        // the request finishes.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // use closes the response on every path, including the throw for a status outside
                // 200–299.
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val registerResponseJson = response.body.string()
                    val device: Device = gson.fromJson(registerResponseJson, object : TypeToken<Device>() {}.type)

                    withContext(Dispatchers.Main) {
                        // The caller gets only the fixed text "Success", not the decoded reply
                        // body.
                        onResponse("Success")
                    }
                }
            } catch (e: SocketTimeoutException) {
                // SocketTimeoutException is a subclass of IOException, so it must be caught before
                // the general IOException clause to get this message.
                onFailure(IOException("API took too long…"))
            } catch (e: IOException) {
                onFailure(e)
            } catch (e: JsonParseException) {
                // Gson parse errors are unchecked exceptions, so they are wrapped to fit the
                // IOException callback.
                onFailure(IOException(e))
            }
        }
    }

    fun getAuroraForecast(
        onResponse: (ForecastResponse) -> Unit,
        onFailure: (IOException) -> Unit
    ) {
        val request = Request.Builder()
            .url("$backendBaseURL/api/aurora/forecast")
            .get()
            .build()

        // The same pattern follows in every method: a blocking call on IO, decoding in the same
        // block, then a switch to Main only for the success callback.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val gson = Gson()
                    // The reply must be a JSON object; each top-level key becomes a map key and
                    // its value is decoded as a Forecast.
                    val type = object : TypeToken<Map<String, Forecast>>() {}.type
                    val forecast: Map<String, Forecast> = gson.fromJson(response.body.string(), type)

                    withContext(Dispatchers.Main) {
                        // The map is wrapped in ForecastResponse before it is handed over on the
                        // Main thread.
                        onResponse(ForecastResponse(forecast))
                    }
                }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: IOException) {
                onFailure(e)
            } catch (e: JsonParseException) {
                onFailure(IOException(e))
            }
        }
    }

    fun getAuroraSightings(
        onResponse: (List<AuroraSighting>) -> Unit,
        onFailure: (IOException) -> Unit
    ) {
        val request = Request.Builder()
            .url("$backendBaseURL/api/aurora/sightings/today")
            .get()
            .build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val gson = Gson()
                    // A non-JSON body makes Gson throw JsonSyntaxException, which is not an
                    // IOException; it is caught below and handed on as one.
                    val type = object : TypeToken<List<AuroraSighting>>() {}.type
                    // Here the body must be a JSON array; each element becomes one AuroraSighting,
                    // in the order the server sends them.
                    val forecast: List<AuroraSighting> = gson.fromJson(response.body.string(), type)

                    withContext(Dispatchers.Main) {
                        onResponse(forecast)
                    }
                }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: IOException) {
                onFailure(e)
            } catch (e: JsonParseException) {
                onFailure(IOException(e))
            }
        }
    }

    /**
     * The sighting's id and voteType become two path segments, with no encoding. The user is
     * identified only by the X-User header.
     */
    fun vote(userId: String, sighting: AuroraSighting, voteType: String,
             onResponse: (AuroraSighting) -> Unit,
             onFailure: (IOException) -> Unit) {
        val request = Request.Builder()
            .url("$backendBaseURL/api/aurora/sightings/${sighting.id}/${voteType}")
            .get()
            .addHeader("X-User", userId)
            .build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val gson = Gson()
                    val type = object : TypeToken<AuroraSighting>() {}.type
                    // The reply is decoded as one AuroraSighting and passed to onResponse
                    // unchanged.
                    val result: AuroraSighting = gson.fromJson(response.body.string(), type)

                    withContext(Dispatchers.Main) {
                        onResponse(result)
                    }
                }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: IOException) {
                onFailure(e)
            } catch (e: JsonParseException) {
                onFailure(IOException(e))
            }
        }
    }

    /**
     * Sends an HTTP DELETE for the id, with no request body.
     */
    fun delete(sightingId: String,
               onResponse: (AuroraSighting) -> Unit,
               onFailure: (IOException) -> Unit) {
        val request = Request.Builder()
            .url("$backendBaseURL/api/aurora/sightings/${sightingId}")
            .delete()
            .build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val gson = Gson()
                    val type = object : TypeToken<AuroraSighting>() {}.type
                    // The reply body is decoded as the AuroraSighting that the server returns for
                    // this request.
                    val sighting: AuroraSighting = gson.fromJson(response.body.string(), type)

                    withContext(Dispatchers.Main) {
                        onResponse(sighting)
                    }
                }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: IOException) {
                onFailure(e)
            } catch (e: JsonParseException) {
                // This uses the same error mapping as the other methods, so onFailure only ever
                // receives IOException.
                onFailure(IOException(e))
            }
        }
    }
}
