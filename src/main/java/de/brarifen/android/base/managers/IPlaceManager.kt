package de.brarifen.android.base.managers

import android.content.Context
import androidx.lifecycle.LiveData
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.BaseModule

/**
 * Place data is selected by type strings; init and reset accept several types at once.
 */
interface IPlaceManager {
    fun close ()
    fun reset (context: Context, vararg type: String)
    fun init (context: Context, cb: BaseModule.Callback, vararg type: String)
    fun getAllLiveData(type: String): LiveData<*>
    fun getLiveData(id: Long, type: String): LiveData<*>
    fun getLiveData(ids: LongArray, type: String): LiveData<*>
    /**
     * Returns places within radius of the given coordinates.
     */
    fun getNearby(coordinates: LatLng, radius: Int): LiveData<*>
    fun getCount(type: String) : LiveData<Int>
}
