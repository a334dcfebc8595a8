/*
 * Declares the contract for watching geofences identified by string ids, which are added from raw
 * coordinates, from an IPlace or as a ready Fence, then looked up or removed by id. Lookups that
 * may block declare InterruptedException, additions report through an optional BaseCallback, and
 * removals report through a Play services OnCompleteListener. The companion holds default radius
 * and expiration values and the keys under which they are configured.
 */
package de.brarifen.android.geofencing.managers

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener

import de.brarifen.android.base.interfaces.BaseCallback
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.geofencing.model.Fence

interface GeofenceManager {
    @Throws(InterruptedException::class)
    fun getMonitoredPlaceIds(): Collection<String?>?

    @Throws(InterruptedException::class)
    fun isPlaceMonitored(placeId: String): Boolean
    @Throws(InterruptedException::class)
    fun isPlaceMonitored(place: IPlace): Boolean
    fun addGeofenceForPlace(id: String, coordinates: LatLng, callback: BaseCallback?)
    fun addGeofenceForPlace(place: IPlace, callback: BaseCallback?)
    

    @Throws(InterruptedException::class)
    fun getGeofences(): List<Fence?>?

    fun addGeofence(fence: Fence, callback: BaseCallback?)

    fun removeGeofenceById(id: String, listener: OnCompleteListener<Void?>)
    fun removeAllGeofences(listener: OnCompleteListener<Void?>)

    fun getGeofenceById(id: String): Fence?

    companion object {

        // Holds the same 12-hour value as DEFAULT_EXPIRATION_TIME_LONG (12*60*60*1000 = 43200000),
        // so change the two together.
        const val DEFAULT_EXPIRATION_TIME = "43200000" // 12 hours in ms
        const val DEFAULT_EXPIRATION_TIME_LONG = (12 * 60 * 60 * 1000).toLong() // 12 hours in ms
        const val DEFAULT_RADIUS = "200" // in meters
        const val DEFAULT_RADIUS_INT = 200
        const val KEY_GEOFENCE_RADIUS = "geofence_radius"
        const val KEY_GEOFENCE_EXPIRATION = "geofence_expiration_duration"
    }

}
