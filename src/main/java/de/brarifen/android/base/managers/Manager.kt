package de.brarifen.android.base.managers

import android.content.Context

import androidx.lifecycle.LiveData

import com.google.android.gms.maps.model.LatLng

interface Manager {
    companion object {
        const val TYPE_PLACE = 1
        const val TYPE_TOUR = 2
        const val TYPE_CAMPSITE = 3
        const val TYPE_HOTEL = 4
        const val DEFAULT_PLACE_TYPE = 4 // TYPE_HOTEL
        const val TYPE_GASSTATION = 5
        const val TYPE_AIRBNBLISTING = 6
        const val TYPE_ATM = 7
        const val TYPE_BUSSTOP = 8
        const val TYPE_SUPERMARKET = 9
        const val TYPE_NORTHERNLIGHTS = 10
        const val TYPE_BLOGPOST = 11
        const val TYPE_BLOGCATEGORY = 12
        const val TYPE_CAFE = 13
        const val TYPE_ATTRACTION = 14
        const val TYPE_VIEWPOINT = 15
        const val TYPE_FUEL = 16
        const val TYPE_AERSLABELGIR = 17
    }

    fun enabledPlaceTypes(): Array<Int>
    fun init(context: Context, vararg type: String)
    fun reset(context: Context, vararg type: String)

    fun getAsLiveData(ids: LongArray, type: Int): LiveData<out Any>
    fun getAllAsLiveData(type: Int): LiveData<out Any>
    fun getNearby(type: Int, coordinates: LatLng, radius: Int): LiveData<out Any>
    fun getPlaceByIdLiveData(id: Long, type: Int): LiveData<out Any>
    fun close()
    fun getCount(type: Int): LiveData<Int>
}
