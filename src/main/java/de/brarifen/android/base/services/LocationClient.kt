/*
 * Turns fused location callbacks into a Flow of locations. Each collection checks the location
 * permissions and whether a GPS or network provider is on. It then requests high-accuracy updates
 * at the given interval on the main looper and emits the newest location of each batch. It removes
 * the callback once the collector stops.
 */
package de.brarifen.android.base.services

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

class LocationClient(private val context: Context, private val client: FusedLocationProviderClient) {
    fun getLocationUpdates(interval: Long): Flow<Location> {
        return callbackFlow {
            if (!context.hasLocationPermission()) {
                // Exceptions thrown inside the callbackFlow block end the flow with that error for
                // the collector.
                throw LocationException("Missing location permission")
            }
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            // Either provider alone is enough; the flow fails only when both are off.
            if(!isGpsEnabled && !isNetworkEnabled) {
                throw LocationException("GPS & Network are disabled")
            }
            val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, interval).build()

            val locationCallback = object : LocationCallback() {
                override fun onLocationResult(result: LocationResult) {
                    super.onLocationResult(result)
                    // A result may hold several locations; only the last one is sent, and an empty
                    // list sends nothing.
                    result.locations.lastOrNull()?.let { location ->
                        launch { send(location) }
                    }
                }
            }

            client.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())

            // This keeps the flow open until the collector cancels, then unregisters the callback.
            awaitClose {
                client.removeLocationUpdates(locationCallback)
            }
        }
    }
}
