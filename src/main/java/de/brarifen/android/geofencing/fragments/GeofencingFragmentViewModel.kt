/*
 * A ViewModel that exposes the stored fences as a StateFlow and the current map position as
 * Compose State, and passes every fence operation to a RoomGeofenceManager. init must run before
 * any other call, because the manager is assigned only there. Each change runs in viewModelScope
 * and, once done, calls fetchGeofences so the manager's fence flow is collected again into
 * _fences. Radius and expiry changes load the fence, remove it, change that field, and add it back
 * under a new id.
 */
package de.brarifen.android.geofencing.fragments

import android.content.Context
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.interfaces.BaseCallback
import de.brarifen.android.base.util.GeoUtil
import de.brarifen.android.geofencing.managers.RoomGeofenceManager
import de.brarifen.android.geofencing.model.Fence
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GeofencingFragmentViewModel : ViewModel() {
    /**
     * Starts empty, so observers see no fences until the first emission from the manager's flow.
     */
    private val _fences = MutableStateFlow<List<Fence>>(emptyList())
    val fences: StateFlow<List<Fence>>
        get() = _fences.asStateFlow()
    /**
     * Starts at GeoUtil.COORDINATES_COUNTRY, and only updateLocation changes it.
     */
    private val _location = mutableStateOf(GeoUtil.COORDINATES_COUNTRY)
    val location: State<LatLng>
        get() = _location

    /**
     * Accessing this before init throws UninitializedPropertyAccessException, so every public
     * method except updateLocation depends on init having run.
     */
    private lateinit var geofenceManager: RoomGeofenceManager

    fun init(ctx: Context) {
        geofenceManager = RoomGeofenceManager(ctx)
        fetchGeofences()
    }

    private fun fetchGeofences() {
        viewModelScope.launch {
            // collect suspends while the flow keeps emitting, and each emission replaces the whole
            // list instead of merging into it.
            geofenceManager.getAllFencesFlow().collect {
                _fences.value = it
            }
        }
    }

    fun updateLocation(update: LatLng) {
        _location.value = update
    }

    fun removeAllGeofences() {
        viewModelScope.launch {
            geofenceManager.removeAllGeofences {Log.i("MonaLisaApp", "All removed")}
            // The refresh runs once removeAllGeofences returns in this coroutine, whatever its
            // logging callback does.
            fetchGeofences()
        }
    }

    fun removeGeofence(id: String) {
        viewModelScope.launch {
            geofenceManager.removeGeofenceById(id) { Log.i("MonaLisaApp", "Geofence $id removed")}
            fetchGeofences()
        }
    }

    fun addGeofence(f: Fence) {
        viewModelScope.launch {
            // Only onSuccess refreshes the list. On failure the error is just logged and _fences
            // keeps its last value.
            geofenceManager.addGeofence(f, object : BaseCallback {
                override fun onSuccess() {
                    Log.d("MonaLisaApp", "NewGeofencingFragmentViewModel::addGeofence: Success adding custom geofence")
                    fetchGeofences()
                }
                override fun onFailure() {
                    Log.e("MonaLisaApp", "NewGeofencingFragmentViewModel::addGeofence: Failed adding custom geofence")
                }
            })
        }
    }


    // The fence is removed and re-added under a new id with the changed parameter.
    fun changeFenceRadius(id: String, newRadius: Float) {
        viewModelScope.launch {
            val g: Fence? = geofenceManager.getGeofenceById(id)
            // apply returns g itself, so the elvis branch below only logs "not found" when the
            // lookup gave null.
            g?.apply {
                geofenceManager.removeGeofenceById(id) {
                    Log.d("MonaLisaApp", "NewGeofencingFragmentViewModel::changeFenceRadius: Removed $id, now re-adding with new radius")
                    // The change and the re-add happen inside the removal callback, so the fence
                    // is added back only if that callback is invoked.
                    g.radius = newRadius
                    // The id becomes the fence name, a space and a random UUID, for example "Home
                    // <uuid>", so the re-added fence never keeps the old id.
                    g.id = g.name + " " + UUID.randomUUID()
                    geofenceManager.addGeofence(
                        g,
                        object : BaseCallback {
                            override fun onSuccess() {
                                Log.d("MonaLisaApp", "NewGeofencingFragmentViewModel::changeFenceRadius: Success extending radius")
                                fetchGeofences()
                            }

                            override fun onFailure() {
                                Log.e("MonaLisaApp", "NewGeofencingFragmentViewModel::changeFenceRadius: Failed extending radius")
                            }
                        }
                    )
                }
            } ?: Log.e("MonaLisaApp", "NewGeofencingFragmentViewModel::changeFenceRadius: Geofence $id not found")
        }
    }

    fun extendFenceExpiry(id: String, newExpirationDuration: Long) {
        viewModelScope.launch {
            val g: Fence? = geofenceManager.getGeofenceById(id)
            g?.apply {
                geofenceManager.removeGeofenceById(id) {
                    Log.d("MonaLisaApp", "NewGeofencingFragmentViewModel::extendFenceExpiry: Removed $id, now re-adding with new expiry")
                    // The new duration replaces the old value. It is not added to the time that is
                    // left.
                    g.expirationDuration = newExpirationDuration
                    // The same renaming as in changeFenceRadius, so any caller holding the old id
                    // must look the fence up again by its new id.
                    g.id = g.name + " " + UUID.randomUUID()
                    geofenceManager.addGeofence(
                        g,
                        object : BaseCallback {
                            override fun onSuccess() {
                                Log.d("MonaLisaApp", "NewGeofencingFragmentViewModel::extendFenceExpiry: Success extending expiry")
                                fetchGeofences()
                            }

                            override fun onFailure() {
                                Log.e("MonaLisaApp", "NewGeofencingFragmentViewModel::extendFenceExpiry: Failed extending expiry")
                            }
                        }
                    )
                }
            } ?: Log.e("MonaLisaApp", "NewGeofencingFragmentViewModel::extendFenceExpiry: Geofence $id not found")
        }
    }
}
