/*
 * Keeps the blog screen's state in Compose snapshot state and fills the post and category lists
 * from LiveData supplied by the application's manager. Each private mutable holder is exposed
 * through a read-only view. The single-value update methods write directly, while the two list
 * updates replace the whole contents. The two loader methods register observers bound to a
 * lifecycle owner, and every non-empty emission rebuilds the matching list. navController is
 * lateinit, so it must be assigned before it is read or an UninitializedPropertyAccessException is
 * thrown.
 */
package de.brarifen.android.blogposts.fragments

import android.util.Log
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import com.google.android.gms.maps.model.LatLng
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.util.GeoUtil
import de.brarifen.android.blogposts.model.Category
import de.brarifen.android.blogposts.model.Post

class BlogFragmentViewModel: ViewModel() {

    lateinit var navController: NavController

    private val _posts = mutableStateListOf<Post>()
    /**
     * Returns the backing snapshot list itself, typed as a read-only List, so Compose readers see
     * every change but cannot mutate it through this property.
     */
    val posts: List<Post>
        get() = _posts
    private val _categories = mutableStateListOf<Category>()
    val categories: List<Category>
        get() = _categories
    private val _locale: MutableState<String> = mutableStateOf("en")
    val locale: State<String>
        get() = _locale
    private val _searchterm: MutableState<String> = mutableStateOf("")
    val searchterm: State<String>
        get() = _searchterm
    /**
     * Holds a primitive long without boxing; MutableLongState is itself a State<Long>, so it can
     * be exposed as one.
     */
    private val _selectedCategory: MutableLongState = mutableLongStateOf(-1L)
    val selectedCategory: State<Long>
        get() = _selectedCategory
    /**
     * Stays at GeoUtil.COORDINATES_COUNTRY until updateLocation is called.
     */
    private val _location: MutableState<LatLng> = mutableStateOf(GeoUtil.COORDINATES_COUNTRY)
    val location: State<LatLng>
        get() = _location
    /**
     * Clear-then-addAll replaces the whole contents; an empty update would leave the list empty.
     */
    private fun updatePosts(update: List<Post>) { _posts.clear(); _posts.addAll(update) }
    private fun updateCategories(update: List<Category>) { _categories.clear(); _categories.addAll(update) }
    fun updateLocation(update: LatLng) { _location.value = update }
    fun updateLocale(update: String) { _locale.value = update }
    fun updateSelectedCategory(update: Long) { _selectedCategory.longValue = update }
    fun updateSearchterm(update: String) { _searchterm.value = update }

    /**
     * Observes with the given owner (the fragment's view), so updates stop when it is destroyed.
     * Each emission is filtered by the locale current at that moment; changing the locale later
     * does not refilter until the database emits again.
     */
    fun getBlogpostsFromDB(activity: BaseActivity, owner: LifecycleOwner) {
        (activity.application as BaseApp).manager!!.getAllAsLiveData(11).observe(owner) {
            // An empty emission keeps the previously shown list and only logs.
            if (it.isNotEmpty()) {
                val updated = mutableListOf<Post>()
                // Every element is cast to Post; any other element type throws ClassCastException.
                it.forEach { post -> updated.add(post as Post) }
                // Filters, then sorts ascending by dateAsDate. For example, posts in "en", "de"
                // and "en" with locale "en" leave two posts, earliest first; sortedBy is stable,
                // so equal dates keep database order.
                updatePosts(updated.filter { it.lang == _locale.value }.sortedBy { it.dateAsDate() })
            }
            else { Log.e("MonaLisaApp", "Unable to fetch blogposts from db") }
        }
    }

    /**
     * Unlike posts, categories are neither filtered nor sorted, so they keep the order the
     * emission delivers.
     */
    fun getBlogcategoriesFromDB(activity: BaseActivity, owner: LifecycleOwner) {
        (activity.application as BaseApp).manager!!.getAllAsLiveData(12).observe(owner)  {
            if (it.isNotEmpty()) {
                val updated = mutableListOf<Category>()
                (it as List<*>).forEach { category -> updated.add(category as Category) }
                updateCategories(updated)
            }
            else { Log.e("MonaLisaApp", "Unable to fetch blogposts from db") }
        }
    }
}
