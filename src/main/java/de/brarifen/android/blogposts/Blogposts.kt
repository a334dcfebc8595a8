/*
 * Plugin module that, when constructed with init true, requests blogposts, pages and categories
 * from the backend at backend_base_url and stores posts and categories through AppDatabase on a
 * background coroutine scope. Success callbacks hand their lists to that scope for insertAll, and
 * failures are only logged. Menu registration does not depend on init: with addToMainMenu true,
 * init reports a navigation item for BlogFragment through the callback.
 */
package de.brarifen.android.blogposts

import android.app.Application
import android.util.Log
import de.brarifen.android.base.BaseModule
import de.brarifen.android.base.util.NavigationItem
import de.brarifen.android.blogposts.database.AppDatabase
import de.brarifen.android.blogposts.fragments.BlogFragment
import de.brarifen.android.blogposts.managers.BackendManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class Blogposts(
        private val init: Boolean,
        private val addToMainMenu: Boolean) : BaseModule {

    override fun init(app: Application, callback: BaseModule.Callback) {
        if (init) {
            // Load content from backend
            val myScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

            val db = AppDatabase.getInstance(app)

            // Each request uses its own BackendManager built for the same base URL.
            BackendManager(
                app.getString(
                    R.string.backend_base_url
                )
            ).getBlogpostsFromBackend({ posts ->
                Log.i("MonaLisaApp", posts.size.toString() + " blogposts loaded")

                myScope.launch(Dispatchers.IO) {
                    db.postDao().insertAll(posts)
                }
            }, { error ->
                Log.e("MonaLisaApp", "Failed loading blogposts", error)
            })

            BackendManager(
                app.getString(
                    R.string.backend_base_url
                )
            ).getBlogpagesFromBackend({
                myScope.launch(Dispatchers.IO) {
                }
            }, { error ->
                Log.e("MonaLisaApp", "Failed loading pages", error)
            })

            BackendManager(
                app.getString(
                    R.string.backend_base_url
                )
            ).getBlogcategoriesFromBackend({ categories ->
                myScope.launch(Dispatchers.IO) {
                    db.categoryDao().insertAll(categories)
                }
            }, { error ->
                Log.e("MonaLisaApp", "Failed loading categories", error)
            })
        }

        // Register menu item
        if (addToMainMenu) {
            // Sent whether or not init loaded any data, so the menu entry appears even when
            // loading is disabled.
            callback.onSuccess(NavigationItem(R.id.nav_blogposts,
                    120,
                    R.string.blogposts,
                    R.drawable.ic_wordpress,
                    BlogFragment::class.java))
        }
    }

    override fun getName() = NAME

    override fun getConfigFlag() = CONFIG_FLAG

    companion object {
        const val NAME = "BLOGPOSTS"
        const val CONFIG_FLAG = "plugin_blogposts_enabled"
    }
}
