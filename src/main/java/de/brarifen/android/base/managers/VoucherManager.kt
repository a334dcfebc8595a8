/*
 * Redeems a voucher by posting the code and user id as JSON to the backend's redeem endpoint, then
 * hands the parsed Voucher back through callbacks. The call runs in a new IO-dispatcher coroutine.
 * Success is delivered on the main dispatcher, while onFailure runs on the IO thread. A new
 * OkHttpClient is built for every call.
 */
package de.brarifen.android.base.managers

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.brarifen.android.base.model.Voucher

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

class VoucherManager(private val backendBaseURL: String) {

    fun redeemVoucherInBackend(voucherCode: String, userId: String, onResponse: (Voucher) -> Unit, onFailure: (IOException) -> Unit) {
        val client = OkHttpClient.Builder()
            .readTimeout(20, TimeUnit.SECONDS) // Set read timeout to 20 seconds
            .build()

        // Create the request body
        val jsonMap = mapOf("voucher_code" to voucherCode, "user" to userId)
        // For example, a code "ABC" and a user "42" serialize to
        // {"voucher_code":"ABC","user":"42"}.
        val jsonBody = Gson().toJson(jsonMap)
        val requestBody = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())

        // Create the request
        val request = Request.Builder()
            .url("$backendBaseURL/api/vouchers/redeem")
            .post(requestBody)
            .addHeader("Content-Type", "application/json")
            .build()

        // Execute the request asynchronously
        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A non-2xx status is turned into an IOException, so the catch below
                        // routes it to onFailure.
                        throw IOException("Unexpected code $response")
                    }

                    // Parse the response
                    val type = object : TypeToken<Voucher>() {}.type
                    // Malformed JSON raises a Gson runtime exception, and neither catch clause
                    // handles it.
                    val voucher: Voucher = Gson().fromJson(response.body!!.string(), type)
                    withContext(Dispatchers.Main) {
                        onResponse(voucher)
                    }
                }
            } catch (e: SocketTimeoutException) {
                // SocketTimeoutException is a subclass of IOException, so it has to be caught
                // first to replace its message.
                onFailure(IOException("API took too long\u2026"))
            } catch (e: IOException) {
                onFailure(e)
            }
        }
    }
}
