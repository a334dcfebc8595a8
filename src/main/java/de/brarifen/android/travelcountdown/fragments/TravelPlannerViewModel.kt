/*
 * Holds the Compose state behind a travel countdown and planner screen. That state covers a plan
 * made of travel stops, the days left until the trip, to-do items, regions and lists of suggested
 * places, blog posts, hotels and experiences. BackendManager loads and saves this data, and every
 * result arrives through success and error callbacks that replace the state or log the error. The
 * lateinit fields must be set before init or any backend call. Edits to the selected stop are made
 * on a copy and then written back into the plan at the first stop with the same name. Moving the
 * location recomputes the nearest regions from the region list currently loaded.
 */
package de.brarifen.android.travelcountdown.fragments

import android.content.SharedPreferences
import android.location.Location
import android.util.Log
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.blogposts.model.Post
import de.brarifen.android.hotels_booking.model.BookingHotel
import de.brarifen.android.tours.model.Experience
import de.brarifen.android.tours.model.Place
import de.brarifen.android.travelcountdown.api.BackendManager
import de.brarifen.android.travelcountdown.model.Region
import de.brarifen.android.travelcountdown.model.TravelCountdownTodoItem
import de.brarifen.android.travelcountdown.model.TravelPlan
import de.brarifen.android.travelcountdown.model.TravelStop
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Default coordinates for the location and the selected region, restored by resetLocation and
 * resetSelectedRegion.
 */
const val SCHLALAND_LAT = 64.859232
const val SCHLALAND_LON = -18.470182
/**
 * Number of regions findCloseRegions keeps for the close-regions list.
 */
const val CLOSE_REGIONS_COUNT = 9

@Suppress("LocalVariableName")
class TravelPlannerViewModel: ViewModel() {
    /**
     * The caller must assign these before init or any backend method runs, because reading an
     * unassigned lateinit property throws. user is also written into every plan that passes
     * through updateTravelPlan.
     */
    lateinit var navController: NavController
    lateinit var sharedPrefs: SharedPreferences
    lateinit var backendUrl: String

    lateinit var user: String
    lateinit var lang: String

    private val _travelPlan: MutableState<TravelPlan> = mutableStateOf(TravelPlan())
    /**
     * Exposes the same MutableState object, so the UI can write the plan directly and skip
     * updateTravelPlan and its user stamping.
     */
    val travelPlan: MutableState<TravelPlan> = _travelPlan

    private val _daysLeft: MutableLongState = mutableLongStateOf(0)
    /**
     * MutableLongState is itself a MutableState<Long>, so this is the same object as the private
     * field, and writes through it change the countdown.
     */
    val daysLeft: MutableState<Long> = _daysLeft

    private val _planning: MutableState<Boolean> = mutableStateOf(false)
    val planning: MutableState<Boolean> = _planning

    private val _placeType: MutableState<String> = mutableStateOf("")
    val placeType: MutableState<String> = _placeType

    private val _items = mutableStateListOf<TravelCountdownTodoItem>()
    private val _regions = mutableStateListOf<Region>()
    private val _selectedRegion = mutableStateOf(Region(latitude = SCHLALAND_LAT, longitude = SCHLALAND_LON))
    /**
     * Filled only by updateLocation, so it reflects the region list as it was at the last location
     * change, not any later region fetch.
     */
    private val _closeRegions = mutableStateListOf<Region>()

    private val _suggestedPlaces = mutableStateListOf<Place>()
    private val _suggestedBlogposts = mutableStateListOf<Post>()
    private val _suggestedHotels = mutableStateListOf<BookingHotel>()
    private val _suggestedExperiences = mutableStateListOf<Experience>()

    private val _selectedItem = mutableStateOf(TravelCountdownTodoItem())

    /**
     * A working copy of one stop. Changes are pushed into the plan by name matching, so stops need
     * unique names for edits to land on the right one.
     */
    private val _selectedTravelStop = mutableStateOf(TravelStop())

    private val _location = mutableStateOf(LatLng(SCHLALAND_LAT, SCHLALAND_LON))
    private val _locale = mutableStateOf("en")

    val items: List<TravelCountdownTodoItem>
        get() = _items

    fun getRegions(): List<Region> {
        return _regions
    }

    val selectedRegion: MutableState<Region>
        get() = _selectedRegion

    fun getCloseRegions(): List<Region> {
        return _closeRegions
    }

    val suggestedPlaces: List<Place>
        get() = _suggestedPlaces

    val suggestedBlogposts: List<Post>
        get() = _suggestedBlogposts

    val suggestedHotels: List<BookingHotel>
        get() = _suggestedHotels

    val suggestedExperiences: List<Experience>
        get() = _suggestedExperiences

    fun getSelectedItem(): MutableState<TravelCountdownTodoItem> {
        return _selectedItem
    }

    val selectedTravelStop: MutableState<TravelStop>
        get() = _selectedTravelStop

    val location: MutableState<LatLng>
        get() = _location

    val locale: State<String>
        get() = _locale

    /**
     * Reads the saved trip date, using the current time if none is stored, which gives 0 days.
     * toDays truncates toward zero: a date 2.5 days ahead gives 2, and one 12 hours in the past
     * also gives 0. The fetches are then started. Each fills its own state in its success
     * callback, and a failure only logs and leaves the previous state in place.
     */
    fun init(a: BaseActivity) {
        val milliSecondsBetweenDateAndEpoch = sharedPrefs.getLong("TRAVELDATE",Calendar.getInstance().timeInMillis)
        val milliSecondsBetweenNowAndEpoch = Calendar.getInstance().timeInMillis
        val milliSecondsBetweenNowAndDate = milliSecondsBetweenDateAndEpoch - milliSecondsBetweenNowAndEpoch
        val daysLeft = TimeUnit.MILLISECONDS.toDays(milliSecondsBetweenNowAndDate)

        updateDaysLeft(daysLeft)

        getBlogpostsFromDB(a)
        getItemsFromBackend()
        getRegionsFromBackend()
        getPlacesFromDB(a)
        getHotelsFromDB(a)
        getExperiencesFromBackend()
        getTravelPlanFromBackend()
    }

    /**
     * The new plan object is stored first and then has its user field overwritten, so the caller's
     * own instance is changed too.
     */
    fun updateTravelPlan(update: TravelPlan) {
        _travelPlan.value = update
        _travelPlan.value.user = user
    }

    fun updatePlaceType(update: String) {
        _placeType.value = update
    }

    /**
     * Appends at the end without checking names, so a duplicate name is possible, and later name
     * lookups then find only the first stop.
     */
    fun addStopToTravelPlan(update: TravelStop) {
        // This copies the travelStops list of the current plan and assigns a new state value.
        val list = travelPlan.value.travelStops.toMutableList()
        list.add(update)
        updateTravelPlan(travelPlan.value.copy(
            travelStops = list
        ))
    }

    fun updateDaysLeft(update: Long) {
        _daysLeft.longValue = update
    }

    fun togglePlanning() {
        _planning.value = !_planning.value
    }

    /**
     * Clears before copying, so passing this view model's own items list back in would leave it
     * empty. The same holds for the other update methods that take a list.
     */
    fun updateItems(update: List<TravelCountdownTodoItem>) {
        _items.clear()
        _items.addAll(update)
    }

    fun updateSuggestedPlaces(update: List<Place>) {
        _suggestedPlaces.clear()
        _suggestedPlaces.addAll(update)
    }

    fun updateSuggestedBlogposts(update: List<Post>) {
        _suggestedBlogposts.clear()
        _suggestedBlogposts.addAll(update)
    }

    fun updateSuggestedHotels(update: List<BookingHotel>) {
        _suggestedHotels.clear()
        _suggestedHotels.addAll(update)
    }

    fun updateSuggestedExperiences(update: List<Experience>) {
        _suggestedExperiences.clear()
        _suggestedExperiences.addAll(update)
    }

    fun updateRegions(update: List<Region>) {
        _regions.clear()
        _regions.addAll(update)
    }

    /**
     * Private because its contents are only derived from location and regions in updateLocation.
     */
    private fun updateCloseRegions(update: List<Region>) {
        _closeRegions.clear()
        _closeRegions.addAll(update)
    }

    fun updateSelectedRegion(update: Region) {
        _selectedRegion.value = update
    }

    fun resetSelectedRegion() {
        _selectedRegion.value = Region(latitude = SCHLALAND_LAT, longitude = SCHLALAND_LON)
    }

    /**
     * If the regions have not been fetched yet, the close list stays empty until the location is
     * set again.
     */
    fun updateLocation(update: LatLng) {
        _location.value = update

        updateCloseRegions(findCloseRegions(CLOSE_REGIONS_COUNT, update))
    }

    fun updateLocale(update: String) {
        _locale.value = update
    }

    /**
     * Also recomputes the close regions for the default coordinates.
     */
    fun resetLocation() {
        updateLocation(LatLng(SCHLALAND_LAT, SCHLALAND_LON))
    }

    fun updateSelectedTravelStop(update: TravelStop) {
        _selectedTravelStop.value = update
    }

    /**
     * The order matters. The renamed copy is built first, removal then finds the stop by its old
     * name, and the selection is set again because removal resets it. The stop therefore moves to
     * the end of the plan. If the old name was not in the plan, the stop is simply added.
     */
    fun renameSelectedTravelStop(update: String) {
        var stop = _selectedTravelStop.value.copy(name = update)
        removeSelectedStopFromPlan()
        _selectedTravelStop.value = stop
        addStopToTravelPlan(stop)
    }

    /**
     * Follows the same remove and re-add order as renameSelectedTravelStop, so a stop with a new
     * date also moves to the end of travelStops.
     */
    fun setDateForSelectedTravelStop(update: String) {
        var stop = _selectedTravelStop.value.copy(date = update)
        removeSelectedStopFromPlan()
        _selectedTravelStop.value = stop
        addStopToTravelPlan(stop)
    }

    // Returns the count regions nearest to location, closest first
    private fun findCloseRegions(count: Int, location: LatLng): List<Region> {
        val currentLocation = Location("")
        currentLocation.latitude = location.latitude
        currentLocation.longitude = location.longitude

        return getRegions()
            .map { region ->
                region to currentLocation.distanceTo(region.location)
            }
            .sortedBy { (_, distance) -> distance }
            .take(count)
            .map {
                    (region, _) -> region
            }
    }

    /**
     * Removes only the first stop whose name matches the selection. The index comes from the
     * original list and is used on its copy, which holds the same order. The selection is reset to
     * an empty stop even when nothing matched.
     */
    fun removeSelectedStopFromPlan() {
        val list = travelPlan.value.travelStops.toMutableList()
        val i = travelPlan.value.travelStops.indexOfFirst { it.name == _selectedTravelStop.value.name }

        if (i != -1) {
            list.removeAt(i)
            updateTravelPlan(travelPlan.value.copy(
                travelStops = list
            ))
        }

        updateSelectedTravelStop(TravelStop())
    }

    fun setSelectedItem(update: TravelCountdownTodoItem) {
        _selectedItem.value = update
    }

    /**
     * contains uses equals, so an equal place is not added twice. The selection is updated first
     * and then copied into the plan. If no stop in the plan has its name, only the selection
     * changes.
     */
    fun addPlaceToSelected(x: Place) {
        if (!selectedTravelStop.value.places.contains(x)) {
            val list = selectedTravelStop.value.places.toMutableList()
            list.add(x)

            _selectedTravelStop.value = selectedTravelStop.value.copy(
                places = list
            )

            val list2 = travelPlan.value.travelStops.toMutableList()
            val i = travelPlan.value.travelStops.indexOfFirst { it.name == _selectedTravelStop.value.name }

            if (i != -1) {
                list2[i] = _selectedTravelStop.value

                updateTravelPlan(
                    travelPlan.value.copy(
                    travelStops = list2
                ))
            }
        }
    }

    /**
     * Same copy-then-sync steps as addPlaceToSelected, applied to the experiences list.
     */
    fun addExperienceToSelected(x: Experience) {
        if (!selectedTravelStop.value.experiences.contains(x)) {
            val list = selectedTravelStop.value.experiences.toMutableList()
            list.add(x)
            _selectedTravelStop.value = selectedTravelStop.value.copy(
                experiences = list
            )

            val list2 = travelPlan.value.travelStops.toMutableList()
            val i = travelPlan.value.travelStops.indexOfFirst { it.name == _selectedTravelStop.value.name }

            if (i != -1) {
                list2[i] = _selectedTravelStop.value

                updateTravelPlan(
                    travelPlan.value.copy(
                    travelStops = list2
                ))
            }
        }
    }

    /**
     * Same copy-then-sync steps as addPlaceToSelected, applied to the hotels list.
     */
    fun addHotelToSelected(x: BookingHotel) {
        if (!selectedTravelStop.value.hotels.contains(x)) {
            val list = selectedTravelStop.value.hotels.toMutableList()
            list.add(x)

            _selectedTravelStop.value = selectedTravelStop.value.copy(
                hotels = list
            )

            val list2 = travelPlan.value.travelStops.toMutableList()
            val i = travelPlan.value.travelStops.indexOfFirst { it.name == _selectedTravelStop.value.name }

            if (i != -1) {
                list2[i] = _selectedTravelStop.value

                updateTravelPlan(
                    travelPlan.value.copy(
                    travelStops = list2
                ))
            }
        }
    }

    /**
     * Same copy-then-sync steps as addPlaceToSelected, applied to the blog posts list.
     */
    fun addBlogpostToSelected(x: Post) {
        if (!selectedTravelStop.value.blogposts.contains(x)) {
            val list = selectedTravelStop.value.blogposts.toMutableList()
            list.add(x)
            _selectedTravelStop.value = selectedTravelStop.value.copy(
                blogposts = list
            )

            val list2 = travelPlan.value.travelStops.toMutableList()
            val i = travelPlan.value.travelStops.indexOfFirst { it.name == _selectedTravelStop.value.name }

            if (i != -1) {
                list2[i] = _selectedTravelStop.value

                updateTravelPlan(
                    travelPlan.value.copy(
                    travelStops = list2
                ))
            }
        }
    }

    /**
     * remove drops only the first equal entry. If the place is absent, new copies of the stop and
     * the plan are still written, with the same contents.
     */
    fun removePlaceFromSelected(place: Place) {
        val list = selectedTravelStop.value.places.toMutableList()
        list.remove(place)
        _selectedTravelStop.value = selectedTravelStop.value.copy(
            places = list
        )

        val list2 = travelPlan.value.travelStops.toMutableList()
        val i = travelPlan.value.travelStops.indexOfFirst { it.name == _selectedTravelStop.value.name }
        if (i != -1) {
            list2[i] = _selectedTravelStop.value

            updateTravelPlan(
                travelPlan.value.copy(
                travelStops = list2
            ))
        }
    }

    /**
     * Mirrors removePlaceFromSelected for experiences. The parameter is named place but holds an
     * Experience.
     */
    fun removeExperienceFromSelected(place: Experience) {
        val list = selectedTravelStop.value.experiences.toMutableList()
        list.remove(place)
        _selectedTravelStop.value = selectedTravelStop.value.copy(
            experiences = list
        )

        val list2 = travelPlan.value.travelStops.toMutableList()
        val i = travelPlan.value.travelStops.indexOfFirst { it.name == _selectedTravelStop.value.name }
        if (i != -1) {
            list2[i] = _selectedTravelStop.value

            updateTravelPlan(
                travelPlan.value.copy(
                travelStops = list2
            ))
        }
    }

    /**
     * Mirrors removePlaceFromSelected for hotels.
     */
    fun removeHotelFromSelected(place: BookingHotel) {
        val list = selectedTravelStop.value.hotels.toMutableList()
        list.remove(place)
        _selectedTravelStop.value = selectedTravelStop.value.copy(
            hotels = list
        )

        val list2 = travelPlan.value.travelStops.toMutableList()
        val i = travelPlan.value.travelStops.indexOfFirst { it.name == _selectedTravelStop.value.name }
        if (i != -1) {
            list2[i] = _selectedTravelStop.value

            updateTravelPlan(
                travelPlan.value.copy(
                travelStops = list2
            ))
        }
    }

    /**
     * Mirrors removePlaceFromSelected for blog posts.
     */
    fun removeBlogpostFromSelected(place: Post) {
        val list = selectedTravelStop.value.blogposts.toMutableList()
        list.remove(place)
        _selectedTravelStop.value = selectedTravelStop.value.copy(
            blogposts = list
        )

        val list2 = travelPlan.value.travelStops.toMutableList()
        val i = travelPlan.value.travelStops.indexOfFirst { it.name == _selectedTravelStop.value.name }
        if (i != -1) {
            list2[i] = _selectedTravelStop.value

            updateTravelPlan(
                travelPlan.value.copy(
                travelStops = list2
            ))
        }
    }

    /**
     * Tries an update first and falls back to creating the plan only when the update fails. The
     * success callbacks read travelPlan.value when they run, so edits made during the request are
     * what get saved locally.
     */
    fun updateTravelplanInBackend() {
        val manager = BackendManager(backendUrl)
        _travelPlan.value.user = user
        manager.updateTravelplanInBackend(_travelPlan.value,
            { response ->
                if (
                    travelPlan.value.startDateUnix() != 0L
                ) {
                    sharedPrefs.edit().putLong(
                        "TRAVELDATE",
                        travelPlan.value.startDateUnix()
                    ).apply()

                    // Same arithmetic as init. For example, a start 36 hours ahead gives 1 day.
                    val milliSecondsBetweenDateAndEpoch = travelPlan.value.startDateUnix()
                    val milliSecondsBetweenNowAndEpoch = Calendar.getInstance().timeInMillis
                    val milliSecondsBetweenNowAndDate = milliSecondsBetweenDateAndEpoch - milliSecondsBetweenNowAndEpoch
                    val daysLeft = TimeUnit.MILLISECONDS.toDays(milliSecondsBetweenNowAndDate)

                    updateDaysLeft(daysLeft)
                }

                Log.d("MonaLisaApp","Successfully updated travelplan: $response")
            },
            { errUpd ->
                Log.w("MonaLisaApp","TravelPlannerViewModel::updateTravelplanInBackend: Update failed, trying to create travelplan $errUpd")

                // Only this create path replaces the local plan with the backend's response, which
                // also stamps the user again.
                manager.sendTravelplanToBackend(_travelPlan.value,
                    { response ->
                        updateTravelPlan(response)

                        if (
                            travelPlan.value.startDateUnix() != 0L
                        ) {
                            val milliSecondsBetweenDateAndEpoch = travelPlan.value.startDateUnix()
                            val milliSecondsBetweenNowAndEpoch = Calendar.getInstance().timeInMillis
                            val milliSecondsBetweenNowAndDate = milliSecondsBetweenDateAndEpoch - milliSecondsBetweenNowAndEpoch
                            val daysLeft = TimeUnit.MILLISECONDS.toDays(milliSecondsBetweenNowAndDate)

                            updateDaysLeft(daysLeft)

                            sharedPrefs.edit().putLong(
                                "TRAVELDATE",
                                travelPlan.value.startDateUnix()
                            ).apply()
                        }

                        Log.d("MonaLisaApp","Successfully created travelplan: $response")
                    },
                    { errSnd ->
                        Log.e("MonaLisaApp","TravelPlannerViewModel::updateTravelplanInBackend: $errSnd")
                    }
                )
            }
        )
    }

    /**
     * Each fetch builds its own BackendManager from backendUrl and replaces its list only on
     * success.
     */
    fun getItemsFromBackend() {
        BackendManager(backendUrl).getTravelCountdownTodoItemsFromBackend(
            { response ->
                updateItems(response)

                Log.d("MonaLisaApp","Successfully fetched ${response.size} TravelCountdown items from backend")
            },
            { error ->
                Log.e("MonaLisaApp","TravelPlannerViewModel::getItemsFromBackend: $error")

            }
        )
    }

    fun getRegionsFromBackend() {
        BackendManager(backendUrl).getRegionsFromBackend(
            { response ->
                updateRegions(response)

                Log.d("MonaLisaApp", "Successfully fetched ${response.size} regions from backend")
            },
            { error ->
                Log.e("MonaLisaApp", "TravelPlannerViewModel::getRegionsFromBackend: $error")
            }
        )
    }

    fun getBlogpostsFromDB(activity: BaseActivity) {
        // The locale is sent when the request starts, but the filter uses the locale when the
        // response arrives. Posts are sorted oldest date first. The logged count is the size
        // before filtering.
        BackendManager(backendUrl).getBlogpostsFromDB(activity, locale.value,
            { response ->
                updateSuggestedBlogposts(
                    response.filter { card -> card.lang == locale.value }.sortedBy { it.dateAsDate() }
                )

                Log.d("MonaLisaApp", "Successfully fetched ${response.size} blogposts from db")
            },
            { error ->
                Log.e("MonaLisaApp","TravelPlannerViewModel::getBlogpostsFromDB: $error")
            }
        )
    }

    fun getPlacesFromDB(activity: BaseActivity) {
        BackendManager(backendUrl).getPlacesFromDB(activity,
            { response ->
                updateSuggestedPlaces(response)

                Log.d("MonaLisaApp","Successfully fetched ${response.size} places from db")
            },
            { error ->
                Log.e("MonaLisaApp","TravelPlannerViewModel::getPlacesFromDB: $error")
            }
        )
    }

    fun getHotelsFromDB(activity: BaseActivity) {
        BackendManager(backendUrl).getHotelsFromDB(activity,
            { response ->
                updateSuggestedHotels(response)

                Log.d("MonaLisaApp","Successfully fetched ${response.size} hotels from db")
            },
            { error ->
                Log.e("MonaLisaApp","TravelPlannerViewModel::getHotelsFromDB: $error")
            }
        )
    }

    fun getExperiencesFromBackend() {
        BackendManager(backendUrl).getExperiencesFromBackend(
            { response ->
                updateSuggestedExperiences(response)

                Log.d("MonaLisaApp","Successfully fetched ${response.size} experiences from backend")
            },
            { error ->
                Log.e("MonaLisaApp","TravelPlannerViewModel::getExperiencesFromBackend: $error")
            }
        )
    }

    /**
     * Needs user to be set. The returned plan passes through updateTravelPlan, which stamps the
     * user on it.
     */
    fun getTravelPlanFromBackend() {
        BackendManager(backendUrl).getTravelPlanFromBackend(user,
            { response ->
                updateTravelPlan(response)
            },
            { error ->
                Log.e("MonaLisaApp","TravelPlannerViewModel::getTravelPlanFromBackend: $error")
            }
        )
    }
}
