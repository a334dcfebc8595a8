/*
 * Holds the dashboard's Compose-observable state: location, locale, selected screen, and lists of
 * blogposts, experiences and items loaded through backend managers. backendUrl must be assigned
 * before any fetch runs, because reading an unassigned lateinit property throws. init starts all
 * three fetches. Each success callback replaces its whole list through an update method, and
 * failures are only logged. UI code reads the read-only State and List views, which recompose when
 * the backing snapshot state changes.
 */
package de.brarifen.app.fragments

import android.util.Log
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import com.google.gson.reflect.TypeToken
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.model.Item
import de.brarifen.android.base.util.GeoUtil
import de.brarifen.android.blogposts.model.Post
import de.brarifen.android.tours.model.Experience
import de.brarifen.android.travelcountdown.api.BackendManager

class NewDashboardViewModel : ViewModel() {
    lateinit var user: String
    lateinit var backendUrl: String
    lateinit var lang: String

    /**
     * Starts at a fixed default coordinate from GeoUtil and keeps it until updateLocation is
     * called.
     */
    private val _location = mutableStateOf(GeoUtil.COORDINATES_COUNTRY)
    private val _locale = mutableStateOf("en")
    private val _selectedScreen = mutableStateOf("")
    /**
     * Exposed as MutableState, so callers can also write it directly instead of going through
     * updatesSelectedScreen.
     */
    val selectedScreen: MutableState<String> = _selectedScreen
    private val _blogposts: SnapshotStateList<Post> = mutableStateListOf()
    private val _experiences: SnapshotStateList<Experience> = mutableStateListOf()
    private val _items: SnapshotStateList<Item> = mutableStateListOf()
    var exchangeRate: MutableFloatState = mutableFloatStateOf(0.0f)

    val location: State<LatLng>
        get() = _location

    val locale: State<String>
        get() = _locale

    /**
     * Typed as List so callers cannot mutate it, while reads still go through the snapshot list
     * and trigger recomposition.
     */
    val blogposts: List<Post>
        get() = _blogposts

    val experiences: List<Experience>
        get() = _experiences

    val items: List<Item>
        get() = _items

    /**
     * The fetches start one after another but complete independently, so the lists may fill in any
     * order; the blogpost request uses the locale current at this moment.
     */
    fun init(a: BaseActivity) {
        getBlogpostsFromDB(a)
        getExperiencesFromBackend()
        getItemsFromBackend()
    }

    fun updatesSelectedScreen(update: String) {
        _selectedScreen.value = update
    }

    fun updateLocation(update: LatLng) {
        _location.value = update
    }

    fun updateLocale(update: String) {
        _locale.value = update
    }

    /**
     * Clears then refills, so the list mirrors the last result exactly: an empty update empties
     * it, and duplicates are kept.
     */
    fun updateBlogposts(update: List<Post>) {
        _blogposts.clear()
        _blogposts.addAll(update)
    }

    fun updateExperiences(update: List<Experience>) {
        _experiences.clear()
        _experiences.addAll(update)
    }

    private fun updateItems(update: List<Item>) {
        _items.clear()
        _items.addAll(update)
    }

    fun getBlogpostsFromDB(activity: BaseActivity) {
        // The first callback receives the fetched list and replaces the blogposts; the second only
        // logs, leaving the previous list untouched.
        BackendManager(backendUrl).getBlogpostsFromDB(
            activity,
            locale.value,
            { result ->
                this.updateBlogposts(result)
                Log.d("MonaLisaApp", "Successfully fetched ${result.size} blogposts from db")
            },
            { err ->
                Log.e(
                    "MonaLisaApp",
                    "NewDashboardViewModel::getBlogpostsFromDB: $err"
                )
            }
        )
    }

    fun getExperiencesFromBackend() {
        BackendManager(backendUrl).getExperiencesFromBackend(
            { result ->
                this.updateExperiences(result)
                Log.d(
                    "MonaLisaApp",
                    "NewDashboardViewModel::getExperiencesFromBackend: Successfully fetched ${result.size} experiences from backend"
                )
            },
            { err ->
                Log.e(
                    "MonaLisaApp",
                    "NewDashboardViewModel::getExperiencesFromBackend: $err"
                )
            }
        )
    }

    fun getItemsFromBackend() {
        // Uses a different BackendManager from the other fetches; the TypeToken carries the full
        // List<Item> type, which a plain class literal would lose to erasure.
        de.brarifen.android.base.managers.BackendManager(
            backendUrl
        )
            .getItems<List<Item>>(
                object : TypeToken<List<Item>>() {}.type,
                { result ->
                    this@NewDashboardViewModel.updateItems(result)
                    Log.d(
                        "MonaLisaApp",
                        "NewDashboardViewModel::getItemsFromBackend: Successfully fetched " + result.size + " items"
                    )
                },
                { err ->
                    Log.e(
                        "MonaLisaApp",
                        "NewDashboardViewModel::getItemsFromBackend: $err"
                    )
                }
            )
    }
}
