/*
 * Fetches hotel data from a REST backend over HTTP and returns it through callbacks. Each method
 * builds its own OkHttpClient and GET request from backendBaseURL, then runs the blocking call in
 * a coroutine on Dispatchers.IO and returns at once. Bodies are parsed with Gson, first as the
 * expected shape and then, if that fails, as a JSON object in which a non-null "success" and a
 * "length" of 0 mean an empty result. onResponse runs on the Main dispatcher, while onFailure is
 * called from the IO coroutine with an IOException.
 */
package de.brarifen.android.hotels_booking.managers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.hotels_booking.model.HotelCountApiResponse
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
 * Holds only the base URL, and every call builds its own client and request, so one instance can
 * serve any number of calls and keeps nothing between them.
 */
class BackendManager(private val backendBaseURL: String) {

    /**
     * Loads the hotels for one country from the "minified" endpoint, with the country string put
     * into the path unchanged; the result arrives later through one of the callbacks.
     */
    fun getCountryHotels(country: String,
                         onResponse: (List<BookingHotel>) -> Unit,
                         onFailure: (IOException) -> Unit
    ) {
        // The 60-second read timeout gives a slow backend time to answer; past that, OkHttp throws
        // SocketTimeoutException, which is turned into the "API took too long" failure below.
        val okHTTPClient = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()

        val url = "$backendBaseURL/api/booking_hotels/hotels/$country/minified"

        val hotelsRequest = Request.Builder().url(url).get().build()

        // No reference to this scope or its Job is kept, so nothing in this class cancels the
        // request once it has been launched.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // execute() blocks, which is why it runs on the IO dispatcher; use closes the
                // response on every exit, including return@use and thrown exceptions.
                okHTTPClient.newCall(hotelsRequest).execute().use { response ->
                    if (!response.isSuccessful) {
                        // Thrown inside the coroutine, this reaches the outer IOException handler
                        // and is reported through onFailure, e.g. a 404 gives a message that
                        // includes the response's status.
                        throw IOException("Unexpected code $response")
                    }

                    // string() reads the whole body once; the text is kept in a local so the
                    // fallback below can parse it a second time.
                    val jsonBody = response.body!!.string()

                    try {
                        // The anonymous TypeToken subclass keeps the List<BookingHotel> element
                        // type at runtime, so Gson builds BookingHotel objects and not generic
                        // maps.
                        val hotelListType = object : TypeToken<List<BookingHotel>>() {}.type

                        val hotelsList: List<BookingHotel> = Gson()
                            .fromJson(jsonBody, hotelListType)

                        // Only the success callback is moved to Main; onFailure further down runs
                        // on the IO thread, so a caller that touches UI from it must switch
                        // threads itself.
                        withContext(Dispatchers.Main) {
                            onResponse(hotelsList)
                        }
                    } catch (parseListException: JsonSyntaxException) {
                        // Reached when the body is not a JSON array, e.g. when the backend answers
                        // with an object instead of a list.
                        try {
                            val mapType = object : TypeToken<Map<String, Any?>>() {}.type

                            val parsedResponse: Map<String, Any?> = Gson()
                                .fromJson(jsonBody, mapType)

                            if (parsedResponse["success"] != null) {
                                // Gson reads untyped JSON numbers as Double, so the value is
                                // compared as a double: {"success": true, "length": 0} gives an
                                // empty list, while {"success": false, "error": "x"} has no
                                // length, yields null and falls through to the failure.
                                if ((parsedResponse["length"] as? Number)?.toDouble() == 0.0) {
                                    withContext(Dispatchers.Main) { onResponse(ArrayList()) }
                                    // Leaves the use block so that the failure below is skipped;
                                    // the response is still closed.
                                    return@use
                                }
                            }
                            // Any other object, such as an error, is a failure.
                            throw IOException("Unexpected response $jsonBody")
                        } catch (parseMapException: JsonSyntaxException) {
                            // Turning the parse error into an IOException lets the outer catch
                            // report bodies that are not JSON, such as plain text or HTML, through
                            // onFailure.
                            throw IOException(parseMapException.message)
                        }
                    }

                }
            } catch (e: SocketTimeoutException) {
                // SocketTimeoutException extends IOException, so this catch has to stay before the
                // general one, or timeouts would arrive as the raw exception and not with this
                // message.
                onFailure(IOException("API took too long…"))
            } catch (e: java.io.IOException) {
                // Receives non-2xx statuses, network errors and the parse failures rethrown above;
                // exceptions of other types are not caught here.
                onFailure(e)
            }
        }
    }

    /**
     * Follows the same request, parse and callback flow as getCountryHotels, against the
     * favourites endpoint and with no parameters.
     */
    fun getFavHotels(onResponse: (List<BookingHotel>) -> Unit, onFailure: (IOException) -> Unit) {
        val okHTTPClient = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()

        val url = "$backendBaseURL/api/booking_hotels/favourites"

        val hotelsRequest = Request.Builder().url(url).get().build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                okHTTPClient.newCall(hotelsRequest).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("Unexpected code $response")
                    }

                    val jsonBody = response.body!!.string()

                    try {
                        val hotelListType = object : TypeToken<List<BookingHotel>>() {}.type

                        val hotelsList: List<BookingHotel> = Gson()
                            .fromJson(jsonBody, hotelListType)

                        withContext(Dispatchers.Main) {
                            onResponse(hotelsList)
                        }
                    } catch (parseListException: JsonSyntaxException) {
                        try {
                            val mapType = object : TypeToken<Map<String, Any?>>() {}.type

                            val parsedResponse: Map<String, Any?> = Gson()
                                .fromJson(jsonBody, mapType)

                            if (parsedResponse["success"] != null) {
                                if ((parsedResponse["length"] as? Number)?.toDouble() == 0.0) {
                                    withContext(Dispatchers.Main) { onResponse(ArrayList()) }
                                    return@use
                                }
                            }
                            throw IOException("Unexpected response $jsonBody")
                        } catch (parseMapException: JsonSyntaxException) {
                            throw IOException(parseMapException.message)
                        }
                    }

                }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: java.io.IOException) {
                onFailure(e)
            }
        }
    }

    /**
     * Finds hotels within radius of a point; "XX" is a literal path segment, and the mapped guest
     * country is the last segment.
     */
    fun getNearbyHotels(lat: Double,
                        lon: Double,
                        radius: Int,
                        guestCountry: String,
                        onResponse: (List<BookingHotel>) -> Unit,
                        onFailure: (IOException) -> Unit)
    {
        val okHTTPClient = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()

        // Maps "en" to "gb", so "en" gives ".../gb", while any other value, e.g. "de", passes
        // through unchanged.
        val country = if (guestCountry == "en") "gb" else guestCountry

        // Numbers are formatted with Kotlin's toString, e.g. lat 52.52, lon 13.405, radius 10 and
        // "de" give ".../XX/52.52/13.405/10/de"; a very small coordinate such as 0.0001 prints as
        // 1.0E-4.
        val url = "$backendBaseURL/api/booking_hotels/hotels/XX/$lat/$lon/$radius/$country"

        val hotelsRequest = Request.Builder().url(url).get().build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                okHTTPClient.newCall(hotelsRequest).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("Unexpected code $response")
                    }

                    val jsonBody = response.body!!.string()

                    try {
                        val hotelListType = object : TypeToken<List<BookingHotel>>() {}.type

                        val hotelList: List<BookingHotel> = Gson()
                            .fromJson(jsonBody, hotelListType)

                        withContext(Dispatchers.Main) {
                            onResponse(hotelList)
                        }
                    } catch (parseListException: JsonSyntaxException) {
                        try {
                            val mapType = object : TypeToken<Map<String, Any?>>() {}.type

                            val parsedResponse: Map<String, Any?> = Gson()
                                .fromJson(jsonBody, mapType)

                            if (parsedResponse["success"] != null) {
                                if ((parsedResponse["length"] as? Number)?.toDouble() == 0.0) {
                                    withContext(Dispatchers.Main) { onResponse(ArrayList()) }
                                    return@use
                                }
                            }
                            throw IOException("Unexpected response $jsonBody")
                        } catch (parseMapException: JsonSyntaxException) {
                            throw IOException(parseMapException.message)
                        }
                    }
                }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: java.io.IOException) {
                onFailure(e)
            }
        }
    }

    /**
     * Asks only for the number of hotels that match the same parameters as getNearbyHotels, and
     * delivers it as an Int.
     */
    fun getNearbyHotelsCount(lat: Double,
                             lon: Double,
                             radius: Int,
                             guestCountry: String,
                             onResponse: (Int) -> Unit,
                             onFailure: (IOException) -> Unit
    ) {
        // The 5-second read timeout is far shorter than in the list calls, so a slow count reaches
        // the timeout branch quickly.
        val okHTTPClient = OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build()

        val country = if (guestCountry == "en") "gb" else guestCountry

        val url = "$backendBaseURL/api/booking_hotels/hotels/XX/$lat/$lon/$radius/$country/count"

        val countRequest = Request.Builder().url(url).get().build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                okHTTPClient.newCall(countRequest).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("Unexpected code $response")
                    }

                    val jsonBody = response.body!!.string()

                    try {
                        // The body is parsed into HotelCountApiResponse, and only its count field
                        // is passed on.
                        val countResponseType = object : TypeToken<HotelCountApiResponse>() {}.type

                        val countObj: HotelCountApiResponse = Gson()
                            .fromJson(jsonBody, countResponseType)

                        withContext(Dispatchers.Main) {
                            onResponse(countObj.count)
                        }
                    } catch (parseCountException: JsonSyntaxException) {
                        try {
                            val mapType = object : TypeToken<Map<String, Any?>>() {}.type

                            val parsedResponse: Map<String, Any?> = Gson()
                                .fromJson(jsonBody, mapType)

                            // Only a non-null "success" together with a numeric "length" of 0
                            // reports a count of 0.
                            if (parsedResponse["success"] != null) {
                                if ((parsedResponse["length"] as? Number)?.toDouble() == 0.0) {
                                    withContext(Dispatchers.Main) { onResponse(0) }
                                }
                            }
                        } catch (parseMapException: JsonSyntaxException) {
                            throw IOException(parseMapException.message)
                        }
                    }
                }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: java.io.IOException) {
                onFailure(e)
            }
        }
    }

    /**
     * Uses the same flow as the list methods, but parses a JSON array of numbers into a List<Long>
     * of favourite hotel ids.
     */
    fun getFavouriteHotelIDs(onResponse: (List<Long>) -> Unit, onFailure: (IOException) -> Unit) {
        val okHTTPClient = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()

        val url = "$backendBaseURL/api/booking-hotels/favourites/ids"

        val request = Request.Builder().url(url).get().build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                okHTTPClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("Unexpected code $response")
                    }

                    val jsonBody = response.body!!.string()

                    try {
                        // With this TypeToken, Gson converts each number in the array to a Long,
                        // e.g. [12, 34] gives [12, 34] as Longs.
                        val idListType = object : TypeToken<List<Long>>() {}.type

                        val idList: List<Long> = Gson()
                            .fromJson(jsonBody, idListType)

                        withContext(Dispatchers.Main) {
                            onResponse(idList)
                        }
                    } catch (parseListException: JsonSyntaxException) {
                        try {
                            val mapType = object : TypeToken<Map<String, Any?>>() {}.type

                            val parsedResponse: Map<String, Any?> = Gson()
                                .fromJson(jsonBody, mapType)

                            if (parsedResponse["success"] != null) {
                                if ((parsedResponse["length"] as? Number)?.toDouble() == 0.0) {
                                    withContext(Dispatchers.Main) { onResponse(ArrayList()) }
                                    return@use
                                }
                            }
                            throw IOException("Unexpected response $jsonBody")
                        } catch (parseMapException: JsonSyntaxException) {
                            throw IOException(parseMapException.message)
                        }
                    }

                }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: java.io.IOException) {
                onFailure(e)
            }
        }
    }
}
