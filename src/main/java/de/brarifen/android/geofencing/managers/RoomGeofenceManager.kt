/*
 * Keeps geofences registered with the Play Services geofencing client in step with fences stored
 * through FenceDao. Adding goes createGeofence, which builds the Geofence and saves the fence in
 * the background, then createRequestForGeofence, then activateGeofences, which registers it and
 * deletes the stored fence again if the permission check or registration fails. Removal asks the
 * client first and touches the database only after the client reports success. Reads block the
 * calling thread on the DAO, while writes run in separate IO coroutines that the caller does not
 * wait for.
 */
package de.brarifen.android.geofencing.managers

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.util.Log

import androidx.core.app.ActivityCompat

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import de.brarifen.android.base.interfaces.BaseCallback
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.geofencing.broadcastreceivers.GeofenceBroadcastReceiver
import de.brarifen.android.geofencing.db.FenceDao
import de.brarifen.android.geofencing.db.FenceDatabase
import de.brarifen.android.geofencing.model.Fence

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow

class RoomGeofenceManager(private val ctx: Context) : GeofenceManager {
    private val mGeofencingClient: GeofencingClient =
        LocationServices.getGeofencingClient(ctx)
    /**
     * Database access used for every stored fence, read, write and delete alike; internal, so
     * other code in the module can reach it directly.
     */
    internal val fenceDao: FenceDao = FenceDatabase.getDatabase(ctx).fenceDao()
    /**
     * Default preferences, read for the radius and expiration settings that are stored as strings.
     */
    private val mSharedPrefsSettings: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx)

    /**
     * Pending intent that delivers geofence transitions to [GeofenceBroadcastReceiver].
     * It is created with [PendingIntent.FLAG_UPDATE_CURRENT] and [PendingIntent.FLAG_MUTABLE].
     */
    private fun getGeofencePendingIntent(): PendingIntent {
        // The same component and action on every call, with request code 0, so each call matches
        // the same PendingIntent; with FLAG_UPDATE_CURRENT that keeps one intent for all fences,
        // which lets removeGeofences(pendingIntent) drop all of them at once. FLAG_MUTABLE lets
        // the location service add the transition details to the intent.
        val intent = Intent(ctx, GeofenceBroadcastReceiver::class.java)
        intent.action = "com.google.android.gms.location.Geofence"

        return PendingIntent.getBroadcast(
            ctx,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
                    or PendingIntent.FLAG_MUTABLE
        )
    }

    /**
     * Passes the DAO's flow through, so collectors see the stored list again after each insert or
     * delete made by add, remove or removeAll.
     */
    fun getAllFencesFlow(): Flow<List<Fence>> {
        return this.fenceDao.getAllFencesFlow()
    }

    override fun addGeofence(fence: Fence, callback: BaseCallback?) {
        activateGeofences(
            createRequestForGeofence(
                createGeofence(fence)
            ),
            getGeofencePendingIntent(),
            callback
        )
    }

    override fun addGeofenceForPlace(place: IPlace, callback: BaseCallback?) {
        // Both settings are stored as strings and parsed with toInt, so a value such as "100"
        // gives 100 metres; a non-numeric value throws NumberFormatException before any fence is
        // built.
        val radius =
            mSharedPrefsSettings.getString(GeofenceManager.KEY_GEOFENCE_RADIUS, GeofenceManager.DEFAULT_RADIUS)!!
                .toInt()
        val expirationDuration =
            mSharedPrefsSettings.getString(GeofenceManager.KEY_GEOFENCE_EXPIRATION, GeofenceManager.DEFAULT_EXPIRATION_TIME)!!.toInt()

        // The id joins the place name with a random UUID, so each call makes a new fence even for
        // the same place, and a null title throws here.
        val fence = Fence(
            "${place.name} ${UUID.randomUUID()}",
            place.title!!,
            place.description ?: "",
            place.url ?: "",
            place.position.latitude,
            place.position.longitude,
            radius.toFloat(),
            System.currentTimeMillis(),
            expirationDuration.toLong(),
            Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT,
            place.id,
            1
        )

        val geofence = createGeofence(
            fence
        )
        activateGeofences(
            createRequestForGeofence(
                geofence
            ),
            getGeofencePendingIntent(),
            callback
        )
        // Runs once the request has been handed to the client, before its success or failure is
        // known.
        Log.d(logTag, "RoomGeofenceManager::addGeofenceForPlace: Saved and activated: $geofence")
    }

    override fun addGeofenceForPlace(
        id: String,
        coordinates: LatLng,
        callback: BaseCallback?
    ) {
        // The radius comes from the settings, as for a place; the fence reports entering and
        // leaving it and never expires.
        addGeofence(
            Fence(
                id,
                "",
                "",
                "",
                coordinates.latitude,
                coordinates.longitude,
                mSharedPrefsSettings.getString(GeofenceManager.KEY_GEOFENCE_RADIUS, GeofenceManager.DEFAULT_RADIUS)!!.toFloat(),
                System.currentTimeMillis(),
                Geofence.NEVER_EXPIRE,
                Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT,
                null,
                null,
            ),
            callback
        )
    }

    override fun removeAllGeofences(listener: OnCompleteListener<Void?>) {
        // The shared pending intent covers every fence this class registered, so one call clears
        // them all from the service.
        mGeofencingClient.removeGeofences(getGeofencePendingIntent()).addOnCompleteListener { task ->
            val successful = task.isSuccessful
            if (successful) {
                // The database is cleared only after the service confirmed removal, and the
                // listener then gets a completed task or the database exception.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        fenceDao.deleteAll()
                        listener.onComplete(Tasks.forResult(null))
                    } catch (e: Exception) {
                        Log.e(logTag, "RoomGeofenceManager::removeAllGeofences: Failed to remove all fences from DB", e)
                        listener.onComplete(Tasks.forException(e))
                    }
                }
            } else {
                Log.e(
                    logTag,
                    "RoomGeofenceManager::removeAllGeofences: Couldn't remove all geofences."
                )
            }
        }
    }

    override fun removeGeofenceById(id: String, listener: OnCompleteListener<Void?>) {
        val ids = ArrayList<String>()
        ids.add(id)
        // The client takes a list of request ids, so the single id is wrapped in one.
        mGeofencingClient.removeGeofences(ids).addOnCompleteListener { task ->
            //forward very task result, even if task is unsuccessful
            listener.onComplete(task)
            val successful = task.isSuccessful
            if (successful) { //remove locally if task was successful (=no exception)
                // Runs in the background, so the listener may already have run before the stored
                // fence is gone.
                remove(id)
            }
        }
    }

    override fun isPlaceMonitored(place: IPlace): Boolean {
        // Blocks the calling thread until the DAO lookup finishes, so calling it on the main
        // thread waits for disk access.
        return runBlocking {
            fenceDao.getFenceById(place.id.toString()) != null
        }
    }

    override fun isPlaceMonitored(placeId: String): Boolean {
        return runBlocking {
            fenceDao.getFenceById(placeId) != null
        }
    }

    override fun getGeofences(): MutableList<Fence> {
        return runBlocking {
            fenceDao.getAllFences()
        }
    }

    override fun getGeofenceById(id: String): Fence? {
        return runBlocking {
            fenceDao.getFenceById(id)
        }
    }

    /**
     * Returns the fences' own ids, which for fences made from an IPlace have the "name UUID" form
     * rather than the place's id.
     */
    override fun getMonitoredPlaceIds(): MutableCollection<String> {
        return runBlocking {
            fenceDao.getAllFences().map { it.id }
        }.toMutableList()
    }

    /**
     * Builds a [Geofence] from the given fence and stores the fence in the database.
     * If the fence's values are rejected by the builder, a placeholder geofence is returned instead.
     */
    private fun createGeofence(fence: Fence): Geofence {
        try {
            // Geofence.Builder throws IllegalArgumentException when a required value is missing or
            // rejected; in that case the fence is never stored.
            val returnVal = Geofence.Builder()
                .setRequestId(fence.id)
                .setCircularRegion(fence.latitude, fence.longitude, fence.radius)
                .setExpirationDuration(fence.expirationDuration)
                .setTransitionTypes(fence.transitionTypes)
                .build()
            // The fence is saved before registration is attempted, and activateGeofences deletes
            // it again by request id if registration does not go through.
            this.add(fence)
            return returnVal
        } catch (e: IllegalArgumentException) {
            Log.e(
                logTag,
                "MemoryGeofenceManager::createGeofence: Couldn't add GeoFence: ",
                e
            )

            //placeholder geofence at 0,0 with a tiny radius that expires after 5 ms
            return Geofence.Builder()
                .setRequestId(fence.id)
                .setCircularRegion(0.0, 0.0, 0.1f)
                .setExpirationDuration(5)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .build()
        }
    }

    /**
     * Wraps the given geofence in a [GeofencingRequest] with an initial enter trigger.
     */
    private fun createRequestForGeofence(geofence: Geofence): GeofencingRequest {
        // With INITIAL_TRIGGER_ENTER, a device already inside the circle when the geofence is
        // added gets an enter transition right away instead of waiting to cross the border.
        val builder = GeofencingRequest.Builder()
        //add initial trigger for geofence
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
        // Add the geofence to be monitored by geofencing service.
        builder.addGeofence(geofence)

        // Return a GeofencingRequest.
        return builder.build()
    }

    /**
     * Adds geofences, which sets alerts to be notified when the device enters or exits one of the
     * specified geofences. Handles the success or failure results returned by addGeofences().
     * On failure, the fences of the request are removed from the database again.
     */
    private fun activateGeofences(
        geofencingRequest: GeofencingRequest,
        intent: PendingIntent,
        callback: BaseCallback?
    ) {
        // On this path the fences of the request are removed from the database again and
        // onFailure of the callback is invoked.
        if (ActivityCompat.checkSelfPermission(
                ctx,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.e(
                logTag,
                "MemoryGeofenceManager::activateGeofences: Not enough permissions for geofencing!"
            )
            // Each geofence's request id equals the stored fence's id, which is why remove finds
            // the saved row.
            for (geofence in geofencingRequest.geofences) {
                remove(geofence.requestId)
            }
            callback?.onFailure()
            return
        }

        // Registration is asynchronous; exactly one of the two listeners below runs when the task
        // finishes.
        val task: Task<Void> = mGeofencingClient.addGeofences(geofencingRequest, intent)
        task.addOnSuccessListener {
            for (geofence in geofencingRequest.geofences) {
                Log.i(
                    logTag,
                    "MemoryGeofenceManager::activateGeofences: Created & activated " + geofence.requestId
                )
            }

            callback?.onSuccess()
        }.addOnFailureListener { e: Exception? ->
            Log.e(
                logTag,
                "MemoryGeofenceManager::activateGeofences: Failed to add geofence",
                e
            )

            //remove all fences that were trying to be added
            for (geofence in geofencingRequest.geofences) {
                val id = geofence.requestId
                remove(id)
            }

            callback?.onFailure()
        }
    }

    private fun add(fence: Fence) {
        // Starts a fresh IO coroutine and returns at once; failures are only logged, so callers
        // get no sign that a save failed.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                fenceDao.insert(fence)
                Log.d(logTag, "RoomGeofenceManager::add: Saved: $fence")
            } catch (e: Exception) {
                Log.e(logTag, "RoomGeofenceManager::add: Failed to save: $fence")
            }
        }
    }

    private fun remove(id: String) {
        // Same fire-and-forget pattern as add: a failed delete is logged and otherwise ignored.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                fenceDao.deleteFenceByID(id)
                Log.d(logTag, "RoomGeofenceManager::add: Deleted: $id")
            } catch (e: Exception) {
                Log.e(logTag, "RoomGeofenceManager::add: Failed to delete: $id")
            }
        }
    }

    private fun removeAll() {
        // Clears every stored fence without touching the geofencing client.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                fenceDao.deleteAll()
                Log.d(logTag, "RoomGeofenceManager::add: Deleted all fences")
            } catch (e: Exception) {
                Log.e(logTag, "RoomGeofenceManager::add: Failed to delete all fences")
            }
        }
    }

    companion object {
        /**
         * Shared tag for every log line in this class.
         */
        private const val logTag = "MonaLisaApp"
    }
}
