package de.brarifen

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.google.android.material.navigation.NavigationView
import de.brarifen.android.base.BaseApp
import de.brarifen.android.base.R
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.managers.DataManager
import de.brarifen.android.base.managers.Manager
import de.brarifen.app.managers.MemoryDataManager

/** The application for tests while `App` is not in the build: the program's own data manager. */
class TestApp : BaseApp() {
    private val dataManager by lazy { MemoryDataManager(this) }
    override fun getDataManager(): DataManager = dataManager
    override fun getManager(): Manager? = null
}

/** A host for the base layer's screens while `MainActivity` is not in the build (extra `firstStart`: with onboarding). */
class TestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        if (!intent.getBooleanExtra("firstStart", false)) {
            getSharedPreferences("$packageName.APP", MODE_PRIVATE).edit().putBoolean(PREF_ONBOARDING_DONE, true).apply()
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        mNavigationView = findViewById<NavigationView>(R.id.nav_view)
    }

    override fun addNavitemsToDrawerMenu(navigationView: NavigationView, itemId: Int, order: Int, title: Int, icon: Int) {
        navigationView.menu.add(R.id.nav_main_menu, itemId, order, title).setIcon(icon)
    }
}

