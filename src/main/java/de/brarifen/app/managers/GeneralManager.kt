/*
 * Routes each place request, keyed by an integer type id, to one of eight Room-backed managers
 * that are all used through the IPlaceManager interface. Each lookup method (everything, a set of
 * ids, one id, a count, nearby) uses the same number-to-manager table. Types 3, 7, 8, 9, 13, 14
 * and 15 share the single OSM manager and are told apart by a tag string built from that
 * PlaceType's osm_mapping. The other types go to their own manager with a null filter. The
 * managers are created once in the constructor and shared by every call, reset and init select a
 * target from their first string argument, and close shuts all eight down.
 */
package de.brarifen.app.managers

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.maps.model.LatLng

import de.brarifen.android.aerslabelgir.managers.RoomAerslabelgirManager
import de.brarifen.android.base.enums.PlaceType
import de.brarifen.android.base.managers.IPlaceManager
import de.brarifen.android.base.managers.Manager
import de.brarifen.android.base.model.IPlace
import de.brarifen.android.blogposts.managers.RoomCategoryManager
import de.brarifen.android.blogposts.managers.RoomPostManager
import de.brarifen.android.gasvaktin.managers.RoomGasStationManager
import de.brarifen.android.hotels_booking.managers.RoomBookingHotelManager
import de.brarifen.android.osm.managers.RoomOsmManager
import de.brarifen.android.tours.managers.RoomPlaceManager
import de.brarifen.android.tours.managers.RoomTourManager

/**
 * Covers the casts of each when result to LiveData<List<IPlace>>. Because of type erasure these
 * casts are not checked at runtime, so a manager that emits a different element type only fails
 * later, when an observer reads an item.
 */
@Suppress("UNCHECKED_CAST")
class GeneralManager(context: Context) : Manager {

    /**
     * All eight managers are built eagerly from the same context when GeneralManager is
     * constructed. If a class does not implement IPlaceManager, its cast throws ClassCastException
     * here and construction fails.
     */
    private val osmManager: IPlaceManager = RoomOsmManager(context) as IPlaceManager
    private val bookingHotelsManager: IPlaceManager = RoomBookingHotelManager(context) as IPlaceManager
    private val gasStationManager: IPlaceManager = RoomGasStationManager(context) as IPlaceManager
    private val tourManager: IPlaceManager = RoomTourManager(context) as IPlaceManager
    private val placeManager: IPlaceManager = RoomPlaceManager(context) as IPlaceManager
    private val blogpostManager: IPlaceManager = RoomPostManager(context) as IPlaceManager
    private val blogCategoryManager: IPlaceManager = RoomCategoryManager(context) as IPlaceManager
    private val aerslabelgirManager: IPlaceManager = RoomAerslabelgirManager(context) as IPlaceManager


    /**
     * A fixed list of eleven PlaceType ids, kept separately from the numeric routing tables below.
     * A type added there is not reported here unless it is also listed here.
     */
    override fun enabledPlaceTypes(): Array<Int> {
        return arrayOf(
            PlaceType.ATM.id,
            PlaceType.BLOGPOST.id,
            PlaceType.BUSSTOP.id,
            PlaceType.HOTEL.id,
            PlaceType.CAMPSITE.id,
            PlaceType.CAFE.id,
            PlaceType.SUPERMARKET.id,
            PlaceType.GASSTATION.id,
            PlaceType.ATTRACTION.id,
            PlaceType.VIEWPOINT.id,
            PlaceType.AERSLABELGIR.id,
        )
    }

    override fun getAllAsLiveData(type: Int): LiveData<List<IPlace>> {

        // The type numbers are hard-coded and repeated in every method below. Any id not listed,
        // such as 6, 10 or 16 here, reaches the else branch and gets a new MutableLiveData with no
        // value that never emits.
        return when(type) {
            1 -> placeManager.getAllLiveData(null)
            2 -> tourManager.getAllLiveData(null)
            // The OSM filter joins the first two osm_mapping entries with an underscore, so
            // entries "a" and "b" give "a_b". osm_mapping must hold at least two entries or
            // indexing throws, and any further entries are ignored.
            3 -> osmManager.getAllLiveData("${PlaceType.CAMPSITE.osm_mapping[0]}_${PlaceType.CAMPSITE.osm_mapping[1]}")
            4 -> bookingHotelsManager.getAllLiveData(null)
            5 -> gasStationManager.getAllLiveData(null)
            7 -> osmManager.getAllLiveData("${PlaceType.ATM.osm_mapping[0]}_${PlaceType.ATM.osm_mapping[1]}")
            8 -> osmManager.getAllLiveData("${PlaceType.BUSSTOP.osm_mapping[0]}_${PlaceType.BUSSTOP.osm_mapping[1]}")
            9 -> osmManager.getAllLiveData("${PlaceType.SUPERMARKET.osm_mapping[0]}_${PlaceType.SUPERMARKET.osm_mapping[1]}")
            // Blog posts and blog categories are served by two separate managers even though both
            // are typed as IPlaceManager.
            11 -> blogpostManager.getAllLiveData(null)
            12 -> blogCategoryManager.getAllLiveData(null)
            13 -> osmManager.getAllLiveData("${PlaceType.CAFE.osm_mapping[0]}_${PlaceType.CAFE.osm_mapping[1]}")
            14 -> osmManager.getAllLiveData("${PlaceType.ATTRACTION.osm_mapping[0]}_${PlaceType.ATTRACTION.osm_mapping[1]}")
            15 -> osmManager.getAllLiveData("${PlaceType.VIEWPOINT.osm_mapping[0]}_${PlaceType.VIEWPOINT.osm_mapping[1]}")
            17 -> aerslabelgirManager.getAllLiveData(null)
            else -> MutableLiveData()
        } as LiveData<List<IPlace>>

    }

    /**
     * Passes the whole id array to the selected manager along with the same filter as
     * getAllAsLiveData. What an empty array yields is decided by that manager.
     */
    override fun getAsLiveData(ids: LongArray, type: Int): LiveData<List<IPlace>> {
        return when(type) {
            1 -> placeManager.getLiveData(ids, null)
            2 -> tourManager.getLiveData(ids, null)
            3 -> osmManager.getLiveData(ids, "${PlaceType.CAMPSITE.osm_mapping[0]}_${PlaceType.CAMPSITE.osm_mapping[1]}")
            4 -> bookingHotelsManager.getLiveData(ids, null)
            5 -> gasStationManager.getLiveData(ids, null)
            7 -> osmManager.getLiveData(ids, "${PlaceType.ATM.osm_mapping[0]}_${PlaceType.ATM.osm_mapping[1]}")
            8 -> osmManager.getLiveData(ids, "${PlaceType.BUSSTOP.osm_mapping[0]}_${PlaceType.BUSSTOP.osm_mapping[1]}")
            9 -> osmManager.getLiveData(ids, "${PlaceType.SUPERMARKET.osm_mapping[0]}_${PlaceType.SUPERMARKET.osm_mapping[1]}")
            11 -> blogpostManager.getLiveData(ids, null)
            12 -> blogCategoryManager.getLiveData(ids, null)
            13 -> osmManager.getLiveData(ids, "${PlaceType.CAFE.osm_mapping[0]}_${PlaceType.CAFE.osm_mapping[1]}")
            14 -> osmManager.getLiveData(ids, "${PlaceType.ATTRACTION.osm_mapping[0]}_${PlaceType.ATTRACTION.osm_mapping[1]}")
            15 -> osmManager.getLiveData(ids, "${PlaceType.VIEWPOINT.osm_mapping[0]}_${PlaceType.VIEWPOINT.osm_mapping[1]}")
            17 -> aerslabelgirManager.getLiveData(ids, null)
            else -> MutableLiveData()
        } as LiveData<List<IPlace>>

    }

    /**
     * Same routing for a single id. The result is still a list LiveData, so callers read the place
     * from the first element when it is present.
     */
    override fun getPlaceByIdLiveData(id: Long, type: Int): LiveData<List<IPlace>> {
        return when(type) {
            1 -> placeManager.getLiveData(id, null)
            2 -> tourManager.getLiveData(id, null)
            3 -> osmManager.getLiveData(id,"${PlaceType.CAMPSITE.osm_mapping[0]}_${PlaceType.CAMPSITE.osm_mapping[1]}")
            4 -> bookingHotelsManager.getLiveData(id, null)
            5 -> gasStationManager.getLiveData(id, null)
            7 -> osmManager.getLiveData(id, "${PlaceType.ATM.osm_mapping[0]}_${PlaceType.ATM.osm_mapping[1]}")
            8 -> osmManager.getLiveData(id, "${PlaceType.BUSSTOP.osm_mapping[0]}_${PlaceType.BUSSTOP.osm_mapping[1]}")
            9 -> osmManager.getLiveData(id, "${PlaceType.SUPERMARKET.osm_mapping[0]}_${PlaceType.SUPERMARKET.osm_mapping[1]}")
            11 -> blogpostManager.getLiveData(id, null)
            12 -> blogCategoryManager.getLiveData(id, null)
            13 -> osmManager.getLiveData(id, "${PlaceType.CAFE.osm_mapping[0]}_${PlaceType.CAFE.osm_mapping[1]}")
            14 -> osmManager.getLiveData(id, "${PlaceType.ATTRACTION.osm_mapping[0]}_${PlaceType.ATTRACTION.osm_mapping[1]}")
            15 -> osmManager.getLiveData(id, "${PlaceType.VIEWPOINT.osm_mapping[0]}_${PlaceType.VIEWPOINT.osm_mapping[1]}")
            17 -> aerslabelgirManager.getLiveData(id, null)
            else -> MutableLiveData()
        } as LiveData<List<IPlace>>
    }

    /**
     * The else branch's MutableLiveData is inferred as LiveData<Int>, so no cast is needed here.
     * For an unknown type the count stays null rather than 0.
     */
    override fun getCount(type: Int): LiveData<Int> {
        return when(type) {
            1 -> placeManager.getCount(null)
            2 -> tourManager.getCount(null)
            3 -> osmManager.getCount("${PlaceType.CAMPSITE.osm_mapping[0]}_${PlaceType.CAMPSITE.osm_mapping[1]}")
            4 -> bookingHotelsManager.getCount(null)
            5 -> gasStationManager.getCount(null)
            7 -> osmManager.getCount("${PlaceType.ATM.osm_mapping[0]}_${PlaceType.ATM.osm_mapping[1]}")
            8 -> osmManager.getCount("${PlaceType.BUSSTOP.osm_mapping[0]}_${PlaceType.BUSSTOP.osm_mapping[1]}")
            9 -> osmManager.getCount("${PlaceType.SUPERMARKET.osm_mapping[0]}_${PlaceType.SUPERMARKET.osm_mapping[1]}")
            11 -> blogpostManager.getCount(null)
            12 -> blogCategoryManager.getCount(null)
            13 -> osmManager.getCount("${PlaceType.CAFE.osm_mapping[0]}_${PlaceType.CAFE.osm_mapping[1]}")
            14 -> osmManager.getCount("${PlaceType.ATTRACTION.osm_mapping[0]}_${PlaceType.ATTRACTION.osm_mapping[1]}")
            15 -> osmManager.getCount("${PlaceType.VIEWPOINT.osm_mapping[0]}_${PlaceType.VIEWPOINT.osm_mapping[1]}")
            17 -> aerslabelgirManager.getCount(null)
            else -> MutableLiveData()
        }
    }

    /**
     * Type 16 is routed to the OSM manager here even though no other lookup method accepts it.
     * Types 5 (gas stations) and 17 are routed to their own managers. The OSM manager gets no
     * tag filter here, so all OSM-backed types share one nearby
     * query.
     */
    override fun getNearby(type: Int, coordinates: LatLng, radius: Int):LiveData<List<IPlace>> {
        return when(type) {
            1 -> placeManager.getNearby(coordinates, radius)
            2 -> tourManager.getNearby(coordinates, radius)
            // Type 16 is accepted here but is not routed by any other method, so nearby results
            // may include places that cannot be looked up by id through this class.
            3, 7, 8, 9, 13, 14, 15, 16 -> osmManager.getNearby(coordinates, radius)
            4 -> bookingHotelsManager.getNearby(coordinates, radius)
            5 -> gasStationManager.getNearby(coordinates, radius)
            17 -> aerslabelgirManager.getNearby(coordinates, radius)
            // Branch order has no effect because every type value appears in only one branch.
            11 -> blogpostManager.getNearby(coordinates, radius)
            12 -> blogCategoryManager.getNearby(coordinates, radius)
            else -> MutableLiveData()
        } as LiveData<List<IPlace>>
    }

    /**
     * type[0] is parsed as an Int. A non-numeric or unlisted value matches no branch, and because
     * this when is a statement with no else, the call quietly does nothing.
     */
    override fun reset(context: Context, vararg type: String) {

        if (type.isNotEmpty()) {

            when(type[0].toIntOrNull()) {

                // OSM types pass the two osm_mapping parts as separate arguments instead of the
                // joined filter string the lookups use.
                3 -> osmManager.reset(context, PlaceType.CAMPSITE.osm_mapping[0], PlaceType.CAMPSITE.osm_mapping[1])
                8 -> osmManager.reset(context, PlaceType.BUSSTOP.osm_mapping[0], PlaceType.BUSSTOP.osm_mapping[1])
                7 -> osmManager.reset(context, PlaceType.ATM.osm_mapping[0], PlaceType.ATM.osm_mapping[1])
                9 -> osmManager.reset(context, PlaceType.SUPERMARKET.osm_mapping[0], PlaceType.SUPERMARKET.osm_mapping[1])
                13 -> osmManager.reset(context, PlaceType.CAFE.osm_mapping[0], PlaceType.CAFE.osm_mapping[1])
                14 -> osmManager.reset(context, PlaceType.ATTRACTION.osm_mapping[0], PlaceType.ATTRACTION.osm_mapping[1])
                15 -> osmManager.reset(context, PlaceType.VIEWPOINT.osm_mapping[0], PlaceType.VIEWPOINT.osm_mapping[1])
                // Non-OSM managers receive the caller's full vararg, including the type number
                // itself as the first string.
                5 -> gasStationManager.reset(context, *type)
                4 -> bookingHotelsManager.reset(context, *type)
                2 -> tourManager.reset(context, *type)
                1 -> placeManager.reset(context, *type)
                11 -> blogpostManager.reset(context, *type)
                12 -> blogCategoryManager.reset(context, *type)
                // No try/catch covers this targeted branch, so an exception from any single
                // manager's reset reaches the caller.
                17 -> aerslabelgirManager.reset(context, *type)

            }

        }

        else {
            // All resets share one try block, so the first exception skips every reset after it.
            // In that case the OSM campsite data may be cleared while gas stations and the rest
            // keep their data.
            try {

                osmManager.reset(context, PlaceType.CAMPSITE.osm_mapping[0], PlaceType.CAMPSITE.osm_mapping[1])
                osmManager.reset(context, PlaceType.BUSSTOP.osm_mapping[0], PlaceType.BUSSTOP.osm_mapping[1])
                osmManager.reset(context, PlaceType.ATM.osm_mapping[0], PlaceType.ATM.osm_mapping[1])
                osmManager.reset(context, PlaceType.SUPERMARKET.osm_mapping[0], PlaceType.SUPERMARKET.osm_mapping[1])

                osmManager.reset(context, PlaceType.CAFE.osm_mapping[0], PlaceType.CAFE.osm_mapping[1])
                osmManager.reset(context, PlaceType.ATTRACTION.osm_mapping[0], PlaceType.ATTRACTION.osm_mapping[1])
                osmManager.reset(context, PlaceType.VIEWPOINT.osm_mapping[0], PlaceType.VIEWPOINT.osm_mapping[1])
                // The non-OSM managers are each called with a single empty string rather than a
                // type id.
                gasStationManager.reset(context, "")
                bookingHotelsManager.reset(context, "")
                tourManager.reset(context, "")
                placeManager.reset(context, "")

                blogpostManager.reset(context, "")
                blogCategoryManager.reset(context, "")
                aerslabelgirManager.reset(context, "")

            } catch (e: Exception) {
                    // The exception is logged and swallowed, so a caller of a full reset cannot
                    // tell whether it completed.
                    Log.e("MonaLisaApp", "Problem resetting data", e)
            }
        }

    }

    /**
     * Follows the same parsing and routing as reset, and every manager receives null as its second
     * argument. Unknown or non-numeric types do nothing.
     */
    override fun init(context: Context, vararg type: String) {

        if (type.isNotEmpty()) {
            when (type[0].toIntOrNull()) {

                // OSM inits pass the two osm_mapping parts separately, so each tag group is loaded
                // independently of the others.
                3 -> osmManager.init(context, null, PlaceType.CAMPSITE.osm_mapping[0], PlaceType.CAMPSITE.osm_mapping[1])
                8 -> osmManager.init(context, null, PlaceType.BUSSTOP.osm_mapping[0], PlaceType.BUSSTOP.osm_mapping[1])
                7 -> osmManager.init(context, null, PlaceType.ATM.osm_mapping[0], PlaceType.ATM.osm_mapping[1])
                9 -> osmManager.init(context, null, PlaceType.SUPERMARKET.osm_mapping[0], PlaceType.SUPERMARKET.osm_mapping[1])
                13 -> osmManager.init(context, null, PlaceType.CAFE.osm_mapping[0], PlaceType.CAFE.osm_mapping[1])
                14 -> osmManager.init(context, null, PlaceType.ATTRACTION.osm_mapping[0], PlaceType.ATTRACTION.osm_mapping[1])
                15 -> osmManager.init(context, null, PlaceType.VIEWPOINT.osm_mapping[0], PlaceType.VIEWPOINT.osm_mapping[1])
                // As in reset, the caller's whole vararg, starting with the type string, is
                // forwarded unchanged.
                5 -> gasStationManager.init(context, null, *type)
                4 -> bookingHotelsManager.init(context, null,*type)
                2 -> tourManager.init(context, null,*type)
                1 -> placeManager.init(context, null,*type)
                11 -> blogpostManager.init(context, null, *type)
                12 -> blogCategoryManager.init(context, null, *type)
                17 -> aerslabelgirManager.init(context, null, *type)

            }

        }

        else {
            // Unlike reset, calling this with no type only logs an error and loads nothing, so
            // every type has to be initialised one at a time.
            Log.e("MonaLisaApp", "GeneralManager::reset: Full init requested, doing nothing.")
        }

    }


    /**
     * Closes each of the eight managers once, in this fixed order. An exception from one stops the
     * managers after it from closing. This class never reopens a manager, so no lookup should
     * follow close on the same instance.
     */
    override fun close() {
        bookingHotelsManager.close()
        blogpostManager.close()
        blogCategoryManager.close()
        osmManager.close()
        placeManager.close()
        tourManager.close()
        gasStationManager.close()
        aerslabelgirManager.close()
    }

}
