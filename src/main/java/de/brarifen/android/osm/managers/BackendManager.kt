/*
 * Fetches OSM places inside a latitude/longitude box from an HTTP backend and reports the result
 * through callbacks. The request runs in an IO coroutine. A successful body is parsed as an
 * OsmResponse and passed to onResponse on the main dispatcher. A body of another shape with a zero
 * length yields an empty OsmResponse instead. Timeouts and other IO errors go to onFailure.
 */
package de.brarifen.android.osm.managers

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import de.brarifen.android.osm.model.OsmResponse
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
    fun getOsmPlacesFromBackend(
        nodeCategory: String,
        nodeType: String,
        startLat: Double,
        startLon: Double,
        stopLat: Double,
        stopLon: Double,
        onResponse: (OsmResponse) -> Unit,
        onFailure: (IOException) -> Unit
    ) {
        // A new client is built on every call; a read longer than 60 seconds raises the
        // SocketTimeoutException handled below.
        val client = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .build()

        // Arguments become path segments in order, e.g. amenity, cafe, 52.5, 13.4, 52.6, 13.5
        // gives base + "/api/osm/amenity/cafe/52.5/13.4/52.6/13.5".
        val endpoint =
            backendBaseURL + "/api/osm/" + nodeCategory + "/" + nodeType + "/" + startLat + "/" + startLon + "/" + stopLat + "/" + stopLon
        val request = Request.Builder()
            .url(endpoint)
            .get()
            .build()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")
                    // The body can be read only once, so it is kept as a string and reused by both
                    // parse attempts.
                    val body = response.body.string()
                    try {
                        val mapType = object : TypeToken<OsmResponse>() {}.getType()
                        val parsedResponse = Gson().fromJson<OsmResponse>(body, mapType)
                        withContext(Dispatchers.Main) {
                            onResponse(parsedResponse)
                        }
                    } catch (_: JsonSyntaxException) {
                        // Body is not an OsmResponse; read it as a generic map to detect an empty result
                        try {
                            val mapType = object : TypeToken<Map<String, Any>>() {}.getType()
                            val parsedResponse = Gson().fromJson<Map<String, Any>>(body, mapType)
                            val success = parsedResponse["success"]
                            val length = parsedResponse["length"]

                            if (success != null && length != null) {
                                // Gson reads map numbers as Double, so a length of 0 compares
                                // equal to 0.0.
                                if ((length as? Number)?.toDouble() == 0.0) {
                                    withContext(Dispatchers.Main) {
                                        onResponse(OsmResponse())
                                    }
                                }
                            }
                        } catch (e2: JsonSyntaxException) {
                            // A body matching neither shape ends up in onFailure through the
                            // IOException catch below.
                            throw IOException(e2.message)
                        }
                    }
                }
            } catch (_: SocketTimeoutException) {
                // This catch must stay before the IOException catch because SocketTimeoutException
                // is a subclass of IOException. Both failure callbacks run on the IO dispatcher,
                // not on main.
                onFailure(IOException("API took too long…"))
            } catch (e: IOException) {
                onFailure(e)
            }
        }
    }
}
