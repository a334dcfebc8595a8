/*
 * Holds the Compose-observable state of the Wikipedia screen (article list, language code and
 * current location) and loads articles through BackendManager. Callers set apiUrl and the locale
 * and push locations through updateLocation, then call fetchArticles. A fetch queries with the
 * current location and locale, and when the response has geosearch results it replaces the list.
 * The mutable holders stay private; only read-only views are exposed.
 */
package de.brarifen.android.wikipedia.fragments

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.util.GeoUtil
import de.brarifen.android.wikipedia.managers.BackendManager
import de.brarifen.android.wikipedia.model.Article

class NewWikipediaFragmentViewModel: ViewModel() {

    /**
     * A SnapshotStateList, so clear and addAll trigger recomposition. The articles getter exposes
     * it as a read-only List.
     */
    private val _articles : SnapshotStateList<Article> = mutableStateListOf()
    val articles : List<Article>
        get() = this._articles

    /**
     * Stays "en" until updateLocale is called.
     */
    private val _locale : MutableState<String> = mutableStateOf("en")
    val locale : State<String>
        get() = this._locale

    /**
     * Wikipedia's API address with %s for the language; the fragment sets it in onCreate.
     */
    lateinit var apiUrl: String

    /**
     * Stays at GeoUtil.COORDINATES_COUNTRY until the first accepted fix. The fragment's 10 m check
     * measures against this value.
     */
    private val _location : MutableState<LatLng> = mutableStateOf(
        GeoUtil.COORDINATES_COUNTRY
    )

    val location : State<LatLng>
        get() = this._location

    /**
     * Replaces rather than merges, and an empty update leaves the list empty.
     */
    private fun updateArticles(update : List<Article>) {

        _articles.clear()

        _articles.addAll(update)
    }

    fun updateLocation(update : LatLng) {
        _location.value = update
    }

    fun updateLocale(update : String) {
        _locale.value = update
    }

    fun fetchArticles() {

        // A new BackendManager is built on every call. This throws
        // UninitializedPropertyAccessException if apiUrl was never set.
        val backendManager = BackendManager(apiUrl)

        // Location and locale are read when the call is made, not when the response arrives.
        backendManager.getWikipediaArticles(
            _location.value,
            _locale.value,
            onResponse = {
                val geosearch = it.query?.geosearch
                if (geosearch != null) {
                    updateArticles(geosearch)
                } else {
                    Log.e("MonaLisaApp", "NewWikipediaFragmentViewModel::fetchArticles: Response has no geosearch results")
                }
            },
            onFailure = {
                Log.e("MonaLisaApp", "NewWikipediaFragmentViewModel::fetchArticles: Something went wrong")
            })
    }
}
