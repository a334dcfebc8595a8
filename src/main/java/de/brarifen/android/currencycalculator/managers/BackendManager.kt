/*
 * Fetches currency rates from a backend over HTTP and returns them through callbacks.
 * getCurrencies sends a GET to /api/currencies under the base URL and runs it on an IO coroutine.
 * The body is parsed with Gson, and the result goes to onResponse on the main dispatcher. Every
 * handled failure reaches onFailure as an IOException on the IO thread.
 */
package de.brarifen.android.currencycalculator.managers

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import de.brarifen.android.currencycalculator.model.BackendCurrencyResponse
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class BackendManager(private val backendBaseURL: String) {
    /**
     * A read that stalls past 5 seconds throws SocketTimeoutException, which is reported with a
     * fixed message.
     */
    private val httpClient = OkHttpClient.Builder()
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    fun getCurrencies(onResponse: (BackendCurrencyResponse) -> Unit, onFailure: (IOException) -> Unit) {
        val request = Request.Builder().url("$backendBaseURL/api/currencies").get().build()
        // Each call gets its own IO-dispatcher scope, so the blocking execute() never runs on the
        // caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The use block closes the response even when an exception leaves it early.
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val gson = Gson()
                    val type  = object : TypeToken<BackendCurrencyResponse>() {}.type
                    // A missing or empty body and malformed JSON are raised as IOException,
                    // so the handlers below report them through onFailure.
                    val body = response.body?.string() ?: throw IOException("Empty response body")
                    val result = try {
                        gson.fromJson<BackendCurrencyResponse>(body, type)
                    } catch (e: JsonParseException) {
                        throw IOException("Malformed response body", e)
                    } ?: throw IOException("Empty response body")

                    // Deliver the parsed result on the main thread
                    withContext(Dispatchers.Main) {
                        onResponse(result)
                    }
                }
            } catch (_: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: IOException) {
                onFailure(e)
            }
        }
    }
}
