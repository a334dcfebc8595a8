package de.brarifen

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The device's fused location, handed in on the host side (Play services is not on the host):
 * `getLastLocation` answers with [location], and location update callbacks get it too, also each
 * time a new one is set; the geofencing client is [GeofencingService], which watches it. Use with
 * `@Config(shadows = [ShadowLocationServices::class], instrumentedPackages = ["com.google.android.gms.location"])`.
 */
@Implements(LocationServices::class)
object ShadowLocationServices {
    private val callbacks = mutableListOf<LocationCallback>()

    var location: Location? = null
        set(value) {
            field = value
            value?.let { GeofencingService.moved(it) }
            value?.let { l -> callbacks.toList().forEach { Handler(Looper.getMainLooper()).post { it.onLocationResult(LocationResult.create(listOf(l))) } } }
        }

    fun at(latitude: Double, longitude: Double) {
        location = Location("host").apply { this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis() }
    }

    fun reset() {
        callbacks.clear()
        location = null
    }

    /**
     * Methods not named below give a succeeded Task with a null result, and no call checks the
     * location permission that Play services needs.
     */
    @JvmStatic
    @Implementation
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, m, args ->
            when (m.name) {
                "getLastLocation", "getCurrentLocation" -> Tasks.forResult(location)
                "requestLocationUpdates" -> {
                    (args.firstOrNull { it is LocationCallback } as LocationCallback?)?.let { callback ->
                        callbacks.add(callback)
                        // Updates come only when a location is set, not at the request's interval.
                        location?.let { l -> Handler(Looper.getMainLooper()).post { callback.onLocationResult(LocationResult.create(listOf(l))) } }
                    }
                    Tasks.forResult<Void>(null)
                }
                "removeLocationUpdates" -> { callbacks.remove(args.firstOrNull()); Tasks.forResult<Void>(null) }
                else -> Tasks.forResult<Void>(null)
            }
        } as FusedLocationProviderClient

    /** The overload the location-aware fragments call. */
    @JvmStatic
    @Implementation
    fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient = getFusedLocationProviderClient(activity as Context)

    @JvmStatic
    @Implementation
    fun getGeofencingClient(context: Context): GeofencingClient = GeofencingService.client(context)
}
