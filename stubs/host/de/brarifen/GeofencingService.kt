/*
 * Every call on the client gives a Task that has already succeeded, with no check of the location
 * permission or the device's location setting as in Play services, and no limit on how many fences
 * are kept.
 */
package de.brarifen

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.common.internal.safeparcel.SafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy

/**
 * Play services' geofencing, which the host lacks: the client that `LocationServices.getGeofencingClient`
 * gives under [ShadowLocationServices]. It keeps the fences that are added, with their pending intent, until
 * they are removed or expire, and when the device's location ([ShadowLocationServices.location]) enters, leaves
 * or stays for a fence's loitering delay in one whose transition types include that, it sends the fence's
 * pending intent with the extras that `GeofencingEvent.fromIntent` reads, as Play services does.
 */
object GeofencingService {
    private class Watched(val geofence: Geofence, val intent: PendingIntent, var entry: Any? = null)

    private val fences = mutableListOf<Watched>()
    private lateinit var context: Context

    fun client(context: Context): GeofencingClient {
        this.context = context.applicationContext
        return Proxy.newProxyInstance(GeofencingClient::class.java.classLoader, arrayOf(GeofencingClient::class.java)) { _, _, args ->
            when (val what = args?.firstOrNull()) {
                is GeofencingRequest -> add(what, args[1] as PendingIntent)
                is PendingIntent -> fences.removeAll { it.intent == what }
                is List<*> -> fences.removeAll { it.geofence.requestId in what }
            }
            Tasks.forResult<Void>(null)
        } as GeofencingClient
    }

    private fun add(request: GeofencingRequest, intent: PendingIntent) {
        for (geofence in request.geofences) {
            fences.removeAll { it.geofence.requestId == geofence.requestId }
            val watched = Watched(geofence, intent).also { fences += it }
            val location = ShadowLocationServices.location ?: continue
            if (inside(geofence, location)) enter(watched, location, request.initialTrigger)
        }
    }

    /** The device is at [location] now. */
    fun moved(location: Location) {
        // Fences expire only when a new location is set, not at their expiration time as in Play
        // services.
        fences.removeAll { it.geofence.expirationTime in 0..SystemClock.elapsedRealtime() }
        for (watched in fences.toList()) {
            val inside = inside(watched.geofence, location)
            if (inside && watched.entry == null) enter(watched, location, GeofencingRequest.INITIAL_TRIGGER_ENTER or GeofencingRequest.INITIAL_TRIGGER_DWELL)
            if (!inside && watched.entry != null) {
                watched.entry = null
                send(watched, Geofence.GEOFENCE_TRANSITION_EXIT, location)
            }
        }
    }

    /** [triggers] say which of enter and dwell are told (`GeofencingRequest.INITIAL_TRIGGER_*`). */
    private fun enter(watched: Watched, location: Location, triggers: Int) {
        val entry = Any().also { watched.entry = it }
        if (triggers and GeofencingRequest.INITIAL_TRIGGER_ENTER != 0) send(watched, Geofence.GEOFENCE_TRANSITION_ENTER, location)
        if (triggers and GeofencingRequest.INITIAL_TRIGGER_DWELL != 0) Handler(Looper.getMainLooper()).postDelayed({
            val now = ShadowLocationServices.location
            if (watched.entry === entry && watched in fences && now != null) send(watched, Geofence.GEOFENCE_TRANSITION_DWELL, now)
        }, watched.geofence.loiteringDelay.toLong())
    }

    private fun inside(geofence: Geofence, location: Location): Boolean {
        val distance = FloatArray(1)
        Location.distanceBetween(geofence.latitude, geofence.longitude, location.latitude, location.longitude, distance)
        return distance[0] <= geofence.radius
    }

    private fun send(watched: Watched, transition: Int, location: Location) {
        if (watched.geofence.transitionTypes and transition == 0) return
        val event = Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
            .putExtra("com.google.android.location.intent.extra.triggering_location", location)
        SafeParcelableSerializer.serializeIterableToIntentExtra(listOf(watched.geofence as SafeParcelable), event, "com.google.android.location.intent.extra.geofence_list")
        watched.intent.send(context, 0, event)
    }
}
