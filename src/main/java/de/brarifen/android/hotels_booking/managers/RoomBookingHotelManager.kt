/*
 * Serves booking hotel data to the app through the IPlaceManager contract. It is backed by a
 * lazily built Room database that is refreshed from a backend at most once per update interval.
 * Reads return LiveData straight from the DAO, so rows that init or a nearby search insert later
 * reach existing observers. init picks a backend request by location type; a non-empty fetch is
 * inserted on an AsyncTask thread, then the refresh time is stored in SharedPreferences and the
 * callback receives a navigation item. reset deletes the database and clears those preferences, so
 * the next init fetches again.
 */
package de.brarifen.android.hotels_booking.managers

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.managers.IPlaceManager
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.hotels_booking.R
import de.brarifen.android.hotels_booking.database.AppDatabase
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.hotels_booking.ui.BookingHotelSearchFragment
import java.util.ConcurrentModificationException
import java.util.Locale

class RoomBookingHotelManager(private val context: Context): IPlaceManager {
    /**
     * Set only under the lock in getDatabase, and volatile so that a handle built on one thread,
     * such as an AsyncTask insert or the main thread, is seen by the others.
     */
    @Volatile
    private var mDb: AppDatabase? = null

    /**
     * Builds the Room database on first use, and again whenever the held instance reports it is
     * not open; the lock stops two threads from building two instances at the same time.
     */
    @Synchronized
    private fun getDatabase(): AppDatabase {
        if (mDb == null || mDb?.isOpen == false) {
            mDb = Room.databaseBuilder(context, AppDatabase::class.java, NAME).build()
        }
        return mDb!!
    }

    /**
     * type is ignored here and in the other read methods; every query goes to the booking hotel
     * DAO.
     */
    override fun getAllLiveData(type: String?): LiveData<*> {
        return getDatabase().bookingHotelDao().getAllLiveData()
    }

    override fun getLiveData(id: Long, type: String?): LiveData<*> {
        // Wraps the one id in a one-element array, so the multi-id query also serves single
        // lookups.
        return getDatabase().bookingHotelDao().loadAllByIdsLiveData(longArrayOf(id))
    }

    override fun getLiveData(ids: LongArray?, type: String?): LiveData<*> {
        return getDatabase().bookingHotelDao().loadAllByIdsLiveData(ids)
    }

    override fun getCount(type: String?): LiveData<Int> {
        return getDatabase().bookingHotelDao().count()
    }

    override fun reset(context: Context, vararg type: String) {
        // Uses the passed context, not the constructor one, and ignores type. Clearing the
        // preferences drops LAST_UPDATE, so timeToUpdate reads 0 and the next init goes to the
        // backend.
        context.deleteDatabase(NAME)
        mSharedPreferences.edit().clear().apply()
    }

    /**
     * Interface entry point: delegates with HOTELS_IN_COUNTRY as the location type and forwards
     * the locations unchanged.
     */
    override fun init(context: Context, cb: BaseModule.Callback?, vararg locations: String) {
        init(
            context,
            cb,
            locationType = HOTELS_IN_COUNTRY,
            *locations
        )
    }

    /**
     * The first location is taken as the country for both backend types, so callers must pass at
     * least one; extra entries are ignored, and the favourites request never uses the country.
     */
    fun init(context: Context, cb: BaseModule.Callback?, locationType: String, vararg locations: String) {
        // Only the two backend types take the network path; every other type is reported as a
        // failure.
        when (locationType) {
            HOTELS_FAVOURITES_FROM_BACKEND,
            HOTELS_IN_COUNTRY_FROM_BACKEND -> {
                initForBackend(
                    locationType = locationType,
                    context = context,
                    cb = cb,
                    country = locations[0]
                )
            }
            else -> {
                Log.e("MonaLisaApp", "RoomBookingHotelManager::init: Unknown locationType $locationType")
                cb?.onFailure(navigationItem())
            }
        }
    }

    private fun initForBackend(locationType: String, context: Context, cb: BaseModule.Callback?, country: String) {
        // Start time is taken before the request, so the logged and tracked duration covers the
        // network fetch plus the database insert. For example, a 900 ms fetch and a 300 ms insert
        // report about 1200 ms.
        val us = System.currentTimeMillis()
        // Outside the update window no request is made, and success is reported right away with
        // the data already stored.
        if (timeToUpdate()) {
            when (locationType) {
                HOTELS_IN_COUNTRY_FROM_BACKEND -> {
                    BackendManager(
                        backendBaseURL = context.getString(R.string.backend_base_url)
                    ).getCountryHotels(
                        country = country,
                        onResponse = { hotels ->
                            Log.d("MonaLisaApp", "Success fetching ${hotels.size} fav hotels")
                            if (hotels.isNotEmpty()) {
                                // The insert runs on AsyncTask's executor, off the thread that
                                // delivered the response, so the callbacks below are invoked from
                                // that background thread.
                                AsyncTask.execute {
                                    Log.d("MonaLisaApp", "Inserting ${hotels.size} fav hotels to db")
                                    try {
                                        // Only a ConcurrentModificationException from the insert
                                        // is mapped to onFailure. The timestamp is saved only
                                        // after the insert returns, so a failed insert keeps the
                                        // old time and the next init tries again.
                                        getDatabase().bookingHotelDao().insertAll(hotels)
                                        val diff = System.currentTimeMillis() - us
                                        Log.i("MonaLisaApp", "RoomBookingHotelManager::init: Inserted all ${hotels.size} Booking Hotels in $diff ms")
                                        (context.applicationContext as BaseApp).gaTrackEvent(
                                            "Telemetrics",
                                            "RoomBookingHotelManager::init",
                                            "Inserted all ${hotels.size} Booking Hotels in $diff ms"
                                        )
                                        // Saving the time after the insert starts a new window:
                                        // with UPDATE_FREQUENCY at 432000000 ms, another init
                                        // within five days skips the backend.
                                        mSharedPreferences.edit().putLong(LAST_UPDATE, System.currentTimeMillis()).apply()
                                        if (cb != null) {
                                            cb.onSuccess(
                                                navigationItem()
                                            )
                                        }
                                    } catch (exception: ConcurrentModificationException) {
                                        Log.e("MonaLisaApp", "Unable to insert new fav hotels", exception)
                                        (context.applicationContext as BaseApp).gaTrackEvent(
                                            "Error",
                                            "RoomBookingHotelManager::init",
                                            "Unable to insert new fav hotels"
                                        )
                                        if (cb != null) {
                                            cb.onFailure(
                                                navigationItem()
                                            )
                                        }
                                    }
                                }
                            } else cb?.onSuccess(navigationItem())
                        },
                        onFailure = { t ->
                            Log.e("MonaLisaApp", "Error fetching fav hotels from /api/booking_hotels/favourites", t)
                            (context.applicationContext as BaseApp).gaTrackEvent(
                                "Error",
                                "RoomBookingHotelManager::init",
                                "Response body was null"
                            )
                            if (cb != null) {
                                cb.onFailure(
                                    navigationItem()
                                )
                            }
                        }
                    )
                }
                // When the backend returns an empty list, success is reported and LAST_UPDATE is
                // not touched.
                HOTELS_FAVOURITES_FROM_BACKEND -> {
                    // Same flow as the country branch, but the request takes no country argument.
                    BackendManager(
                        backendBaseURL = context.getString(R.string.backend_base_url)
                    ).getFavHotels(
                        onResponse = { hotels ->
                            Log.d("MonaLisaApp", "Success fetching ${hotels.size} fav hotels")
                            if (hotels.isNotEmpty()) {
                                AsyncTask.execute {
                                    Log.d("MonaLisaApp", "Inserting ${hotels.size} fav hotels to db")
                                    try {
                                        getDatabase().bookingHotelDao().insertAll(hotels)
                                        val diff = System.currentTimeMillis() - us
                                        Log.i("MonaLisaApp", "RoomBookingHotelManager::init: Inserted all ${hotels.size} Booking Hotels in $diff ms")
                                        (context.applicationContext as BaseApp).gaTrackEvent(
                                            "Telemetrics",
                                            "RoomBookingHotelManager::init",
                                            "Inserted all ${hotels.size} Booking Hotels in $diff ms"
                                        )
                                        mSharedPreferences.edit().putLong(LAST_UPDATE, System.currentTimeMillis()).apply()
                                        if (cb != null) {
                                            cb.onSuccess(
                                                navigationItem()
                                            )
                                        }
                                    } catch (exception: ConcurrentModificationException) {
                                        Log.e("MonaLisaApp", "Unable to insert new fav hotels", exception)
                                        (context.applicationContext as BaseApp).gaTrackEvent(
                                            "Error",
                                            "RoomBookingHotelManager::init",
                                            "Unable to insert new fav hotels"
                                        )
                                        if (cb != null) {
                                            cb.onFailure(
                                                navigationItem()
                                            )
                                        }
                                    }
                                }
                            } else cb?.onSuccess(navigationItem())
                        },
                        onFailure = { t ->
                            Log.e("MonaLisaApp", "Error fetching fav hotels from /api/booking_hotels/favourites", t)
                            (context.applicationContext as BaseApp).gaTrackEvent(
                                "Error",
                                "RoomBookingHotelManager::init",
                                "Response body was null"
                            )
                            if (cb != null) {
                                cb.onFailure(
                                    navigationItem()
                                )
                            }
                        }
                    )
                }
                else -> {
                    // Reached only if initForBackend gets a type other than the two handled here,
                    // which the check in init rules out; no callback is made on this path.
                    Log.e("MonaLisaApp", "RoomBookingHotelManager::initForBackend: Unknown locationType")
                }
            }
        } else {
            if (cb != null) {
                cb.onSuccess(
                    navigationItem()
                )
            }
            Log.i("MonaLisaApp", "RoomBookingHotelManager::initForBackend: Not updating.")
        }
    }

    private fun timeToUpdate(): Boolean {
        // A missing key defaults to 0, so a first run compares current epoch millis against the
        // interval and updates. Example: a last update 4 days ago gives 345600000 ms, below
        // 432000000, so the result is false; at exactly 5 days the >= makes it true.
        return System.currentTimeMillis() - mSharedPreferences.getLong(LAST_UPDATE, 0) >= UPDATE_FREQUENCY
    }

    override fun close() {
        // Only logs; the database handle in mDb is left as it is.
        Log.e("MonaLisaApp", "RoomBookingHotelManager::close: Should not be called…")
    }

    override fun getNearby(coordinates: LatLng?, radius: Int): LiveData<*> {
        // The device language code, for example "de", is sent as guestCountry.
        return getNearbyHotels(
            coordinates = coordinates,
            radius = radius,
            guestCountry = Locale.getDefault().language
        )
    }

    private fun getNearbyHotels(coordinates: LatLng?, radius: Int, guestCountry: String): LiveData<List<BookingHotel>> {
        // Returned before the request completes; values arrive through postValue, which may be
        // called from any thread.
        val res = MutableLiveData<List<BookingHotel>>()
        // Null coordinates are sent as 0.0, 0.0 instead of skipping the request.
        BackendManager(
            backendBaseURL = context.getString(R.string.backend_base_url)
        ).getNearbyHotels(
            lat = coordinates?.latitude ?: 0.0,
            lon = coordinates?.longitude ?: 0.0,
            radius = radius,
            guestCountry = guestCountry,
            onResponse = { hotels ->
                Log.d("MonaLisaApp", "Success fetching ${hotels.size} nearby hotels")
                if (hotels.isNotEmpty()) {
                    // Cache the fetched hotels in the database off the main thread
                    AsyncTask.execute {
                        Log.d("MonaLisaApp", "Inserting ${hotels.size} hotels to db from nearby search")
                        try {
                            // Insert failures here are only logged and do not affect what the
                            // caller receives.
                            getDatabase().bookingHotelDao().insertAll(hotels)
                        } catch (exception: ConcurrentModificationException) {
                            Log.e("MonaLisaApp", "Unable to insert new hotels", exception)
                        }
                    }
                    // Posted alongside the background insert, not after it. An empty response
                    // posts nothing, so observers get no value from this call, while a failure
                    // posts an empty list.
                    res.postValue(hotels)
                }
            },
            onFailure = { t ->
                Log.e("MonaLisaApp", "Error fetching nearby hotels from /api/booking_hotels/hotels/XX/${coordinates?.latitude}/${coordinates?.longitude}/$radius/$guestCountry", t)
                res.postValue(listOf())
            }
        )
        return res
    }

    /**
     * Database file name and the base of the preferences name. It is declared before
     * mSharedPreferences, whose initializer reads it, because properties are initialized in
     * declaration order.
     */
    private val NAME = "hotels_booking"

    /**
     * Builds a fresh item with the same fixed values on each call; each init callback receives
     * one.
     */
    private fun navigationItem() = NavigationItem(
        id = R.id.nav_hotels_booking,
        order = 133,
        title = R.string.hotel_search,
        icon = R.drawable.ic_hotel_black_24dp,
        fragment = BookingHotelSearchFragment::class.java
    )

    companion object {
        // Compared in timeToUpdate against the time elapsed since LAST_UPDATE.
        private const val UPDATE_FREQUENCY = 432000000L // 5 days
        // Default location type passed by the interface init overload.
        private const val HOTELS_IN_COUNTRY = "HOTELS_IN_COUNTRY"

        // Preference key holding the epoch millis of the last successful backend insert.
        private const val LAST_UPDATE = "LAST_UPDATE"
        private const val HOTELS_IN_COUNTRY_FROM_BACKEND = "HOTELS_IN_COUNTRY_FROM_BACKEND"
        private const val HOTELS_FAVOURITES_FROM_BACKEND = "HOTELS_FAVOURITES_FROM_BACKEND"
    }
    /**
     * The file name is the package name plus NAME uppercased with the default locale; for example,
     * a package a.b yields a.b.HOTELS_BOOKING.
     */
    private val mSharedPreferences: SharedPreferences =
        context.getSharedPreferences(
            "${context.packageName}.${NAME.uppercase(Locale.getDefault())}",
            Context.MODE_PRIVATE
        )
}
