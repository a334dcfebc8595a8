/*
 * Fetches backend data over HTTP and reads locally stored places, then hands results to caller
 * callbacks. Each network method builds its own OkHttpClient and request, runs the blocking call
 * in a new coroutine on Dispatchers.IO, parses the body with Gson and switches to Dispatchers.Main
 * to deliver the result. Transport, timeout and JSON errors are all reported as IOException, but
 * those catch branches call onFailure on the IO thread. The three database methods observe
 * LiveData from the app's manager, cast the rows to one concrete type and report again on every
 * emission while the activity is active.
 */
package de.brarifen.android.travelcountdown.api

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.blogposts.model.Post
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.tours.model.Experience
import de.brarifen.android.tours.model.Place
import de.brarifen.android.travelcountdown.model.Region
import de.brarifen.android.travelcountdown.model.TravelCountdownTodoItem
import de.brarifen.android.travelcountdown.model.TravelPlan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

/**
 * Holds only the base URL; no client, scope or cache is shared between calls, so each method can
 * be called on its own in any order.
 */
class BackendManager(private val backendBaseURL: String) {

    fun getTravelCountdownTodoItemsFromBackend(
        onResponse: (List<TravelCountdownTodoItem>) -> Unit,
        onFailure: (IOException) -> Unit
    ) {
        // Builds a new client per call, with a 60 second read timeout; connect and write timeouts
        // keep OkHttp's defaults.
        val client = OkHttpClient
            .Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .build()

        // Paths are appended directly, so the base URL must not end in a slash: a base "B" gives
        // "B/api/travelcountdowntodoitems", but "B/" gives a double slash.
        val url = "$backendBaseURL/api/travelcountdowntodoitems"
        val request = Request.Builder().url(url).build()

        // Nothing here cancels this coroutine, so its callbacks can still fire after the caller's
        // screen has finished.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // execute() blocks the IO thread until the response arrives, and use closes the
                // response even when parsing throws.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    // The anonymous TypeToken subclass keeps the List element type, which would
                    // otherwise be erased at runtime.
                    val responseType = object : TypeToken<List<TravelCountdownTodoItem>>() {}.type
                    val result = Gson().fromJson<List<TravelCountdownTodoItem>?>(response.body!!.string(), responseType)

                    withContext(Dispatchers.Main) {
                        // Gson yields null for an empty body and an empty list for "[]"; both end
                        // up in onFailure.
                        if (!result.isNullOrEmpty()) {
                            onResponse(result)
                        } else {
                            onFailure(IOException("No travelcountdown todo items found"))
                        }
                    }
                }
            } catch (e: SocketTimeoutException) {
                // This branch must come before the IOException branch because
                // SocketTimeoutException is a subclass of it and would otherwise be caught there.
                onFailure(IOException("API took too long…"))
            } catch (e: JsonParseException) {
                // JsonParseException is a runtime exception, so it is wrapped to keep onFailure's
                // single IOException type.
                onFailure(IOException("Unable to parse JSON: ${e.message}"))
            } catch (e: IOException) {
                onFailure(e)
            }
        }
    }

    fun getRegionsFromBackend(onResponse: (regions: List<Region>) -> Unit, onFailure: (IOException) -> Unit) {
        val client = OkHttpClient
            .Builder()
            .readTimeout(20, TimeUnit.SECONDS)
            .build()

        val url = "$backendBaseURL/api/regions"
        val request = Request.Builder().url(url).build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val regionsType = object : TypeToken<List<Region>>() {}.type
                    val regions = Gson().fromJson<List<Region>>(response.body!!.string(), regionsType)

                    withContext(Dispatchers.Main) {
                        onResponse(regions)
                    }
                }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: JsonParseException) {
                onFailure(IOException("Unable to parse JSON: ${e.message}"))
            } catch (e: NullPointerException) {
                // A NullPointerException, for example from response.body!! when there is no body,
                // is reported with the same parse-error text as malformed JSON.
                onFailure(IOException("Unable to parse JSON: ${e.message}"))
            } catch (e: IOException) {
                onFailure(e)
            }
        }
    }

    fun getExperiencesFromBackend(onResponse: (experiences: List<Experience>) -> Unit, onFailure: (IOException) -> Unit) {
        val client = OkHttpClient
                .Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .build()

            val url = "$backendBaseURL/api/experiences"
            val request = Request.Builder().url(url).build()

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) throw IOException("Unexpected code $response")

                        val experiencesType = object : TypeToken<List<Experience>>() {}.type
                        val experiences = Gson().fromJson<List<Experience>?>(response.body!!.string(), experiencesType)

                        withContext(Dispatchers.Main) {
                            if (!experiences.isNullOrEmpty()) {
                                onResponse(experiences)
                            } else {
                                onFailure(IOException("No experiences found"))
                            }
                        }
                    }
                } catch (e: SocketTimeoutException) {
                    onFailure(IOException("API took too long…"))
                } catch (e: JsonParseException) {
                    onFailure(IOException("Unable to parse JSON: ${e.message}"))
                } catch (e: IOException) {
                    onFailure(e)
                } catch (e: NullPointerException) {
                    // In this method a NullPointerException is only logged, so neither onResponse
                    // nor onFailure is called for it.
                    Log.e("MonaLisaApp", "Error fetching experiences from backend", e)
                }
            }
    }

    /**
     * Reads posts from the app's local manager rather than the backend; the observer stays
     * attached for the activity's lifecycle, so each later data change calls the callbacks again.
     */
    fun getBlogpostsFromDB(activity: BaseActivity, locale: String, onResponse: (iPlaces: List<Post>) -> Unit, onFailure: (IOException) -> Unit) {
        (activity.application as BaseApp).manager!!.getAllAsLiveData(11).observe(activity as LifecycleOwner) { iPlaces: List<IPlace> ->
            // if posts found do something with it, else report a failure
            if (iPlaces.isNotEmpty()) {
                // cast IPlace to Post
                val posts = iPlaces.map { it as Post }.filter{ it.lang == locale }.sortedBy { it.dateAsDate() }
                // The emptiness check runs before filtering by locale, so rows that all have
                // another lang reach onResponse as an empty list; the remaining posts are ordered
                // by ascending dateAsDate().
                onResponse(posts)
            } else {
                onFailure(IOException("No blogposts found"))
            }
        }
    }

    /**
     * Same LiveData pattern as the blog posts, without filtering or sorting.
     */
    fun getPlacesFromDB(activity: BaseActivity, onResponse: (iPlaces: List<Place>) -> Unit, onFailure: (IOException) -> Unit) {
        (activity.application as BaseApp).manager!!.getAllAsLiveData(1).observe(activity as LifecycleOwner) { iPlaces: List<IPlace> ->
            // if places found do something with it, else report a failure
            if (iPlaces.isNotEmpty()) {
                // cast IPlace to Place
                val places = iPlaces.map { it as Place }
                // The unchecked-style cast throws ClassCastException if the returned list holds
                // any other IPlace type.
                onResponse(places)
            } else {
                onFailure(IOException("No places found"))
            }
        }
    }

    /**
     * Same pattern again; each row must be a BookingHotel or the cast throws.
     */
    fun getHotelsFromDB(activity: BaseActivity, onResponse: (iPlaces: List<BookingHotel>) -> Unit, onFailure: (IOException) -> Unit) {
        (activity.application as BaseApp).manager!!.getAllAsLiveData(4).observe(activity as LifecycleOwner) { iPlaces: List<IPlace> ->
            // if hotels found do something with it, else report a failure
            if (iPlaces.isNotEmpty()) {
                // cast IPlace to BookingHotel
                val hotels = iPlaces.map { it as BookingHotel }
                onResponse(hotels)
            } else {
                onFailure(IOException("No hotels found"))
            }
        }
    }

    /**
     * Creates the plan with a POST and returns the plan as the server sends it back, not the
     * object passed in.
     */
    fun sendTravelplanToBackend(travelPlan: TravelPlan, onResponse: (travelPlan: TravelPlan) -> Unit, onFailure: (IOException) -> Unit) {
        val client = OkHttpClient
            .Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .build()

        // The whole TravelPlan is serialized with Gson's default settings, so its field names
        // become the JSON keys.
        val jsonString = Gson().toJson(travelPlan)
        val body = jsonString.toRequestBody("application/json; charset=utf-8".toMediaType())

        val url = "$backendBaseURL/api/travelplans"
        // The body already carries a JSON media type; the explicit Content-Type header states the
        // same type for the request.
        val request = Request
            .Builder()
            .url(url)
            .post(body)
            .addHeader("Content-Type", "application/json")
            .build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    // A single-object TypeToken is not strictly needed for a non-generic class but
                    // keeps the pattern of the list methods.
                    val travelplanType = object : TypeToken<TravelPlan>() {}.type
                    val travelplan = Gson().fromJson<TravelPlan>(response.body!!.string(), travelplanType)

                    withContext(Dispatchers.Main) {
                        onResponse(travelplan)
                    }
                }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: JsonParseException) {
                onFailure(IOException("Unable to parse JSON: ${e.message}"))
            } catch (e: IOException) {
                onFailure(e)
            }
        }
    }

    /**
     * Sends the full plan with PUT to the same path used for creation, and expects back a flat
     * JSON object whose values are all strings.
     */
    fun updateTravelplanInBackend(travelPlan: TravelPlan, onResponse: (notifications: Map<String, String>) -> Unit, onFailure: (IOException) -> Unit) {
        val client = OkHttpClient
            .Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .build()

        val jsonString = Gson().toJson(travelPlan)
        val body = jsonString.toRequestBody("application/json; charset=utf-8".toMediaType())

        val url = "$backendBaseURL/api/travelplans"
        val request = Request
            .Builder()
            .url(url)
            .put(body)
            .addHeader("Content-Type", "application/json")
            .build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val notificationsType = object : TypeToken<Map<String, String>>() {}.type
                    // A response such as {"a":"x"} becomes a map with one entry; nested objects or
                    // non-string values would fail as a JsonParseException.
                    val notifications = Gson().fromJson<Map<String, String>>(response.body!!.string(), notificationsType)

                    withContext(Dispatchers.Main) {
                        onResponse(notifications)
                    }
                }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: JsonParseException) {
                onFailure(IOException("Unable to parse JSON: ${e.message}"))
            } catch (e: IOException) {
                onFailure(e)
            }
        }
    }

    /**
     * Loads one plan by user id with a 20 second read timeout.
     */
    fun getTravelPlanFromBackend(userId: String, onResponse: (travelPlan: TravelPlan) -> Unit, onFailure: (IOException) -> Unit) {
        val client = OkHttpClient
            .Builder()
            .readTimeout(20, TimeUnit.SECONDS)
            .build()

        // The id is inserted into the path as given, without URL encoding, so a "/" in it would
        // change the path.
        val url = "$backendBaseURL/api/travelplans/$userId"
        val request = Request.Builder().url(url).build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")

                    val travelPlanType = object : TypeToken<TravelPlan>() {}.type
                    // A GsonBuilder with no options behaves like the plain Gson() used in the
                    // other methods.
                    val gson = GsonBuilder().create()
                    val travelPlan = gson.fromJson<TravelPlan>(response.body!!.string(), travelPlanType)

                    // if travelStops is null, create a new array list to avoid NullPointerException
                    if (travelPlan.travelStops == null) {
                        // Gson can leave this property null, for example for a body of
                        // {"travelStops":null}, despite any Kotlin default; replacing it here,
                        // before switching to Main, means onResponse always receives a list.
                        travelPlan.travelStops = arrayListOf()
                    }

                    withContext(Dispatchers.Main) {
                        onResponse(travelPlan)
                    }
                }
            } catch (e: SocketTimeoutException) {
                onFailure(IOException("API took too long…"))
            } catch (e: JsonParseException) {
                onFailure(IOException("Unable to parse JSON: ${e.message}"))
            } catch (e: IOException) {
                onFailure(e)
            }
        }

    }
}
